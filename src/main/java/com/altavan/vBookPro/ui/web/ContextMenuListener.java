/*
 * Builds the long-press menu on the web view.
 */
package com.altavan.vBookPro.ui.web;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.altavan.vBookPro.R;

/**
 * Offers the speak-list, save-as-text and save-as-HTML items only when the long-pressed spot is a link or a
 * linked image.
 */
class ContextMenuListener implements View.OnCreateContextMenuListener {
    ContextMenuListener(WebWidget webwidget) {
        webWidget = webwidget;
    }

    final WebWidget webWidget;

    /**
     * Each item's intent carries the link under the key "url", and WebWidget.onMenuItemClick reads
     * the link back from that key.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        WebView webView = (WebView) v;
        WebView.HitTestResult htr = webView.getHitTestResult();
        int type = htr.getType();
        // Any other hit type, such as plain text or an unlinked image, adds no items, so no menu
        // items appear.
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || type == WebView.HitTestResult.ANCHOR_TYPE
                || type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String url = htr.getExtra();
            Intent intent = new Intent();
            intent.putExtra("url", url);

            // Item ids 100, 101 and 102 must match the ids that WebWidget.onMenuItemClick dispatches
            // on.
            MenuItem mi = menu
                    .add(0, 100, 0, R.string.addToSpeakList);
            mi.setIntent(intent);
            mi.setOnMenuItemClickListener(webWidget);

            mi = menu.add(0, 101, 0, R.string.save_as_text);
            mi.setIntent(intent);
            mi.setOnMenuItemClickListener(webWidget);

            mi = menu.add(0, 102, 0, R.string.save_as_html);
            mi.setIntent(intent);
            mi.setOnMenuItemClickListener(webWidget);

        }
    }
}
