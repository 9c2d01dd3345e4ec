/*
 * Forwards a bookmarks button click to WebWidget.showBookmarks, which passes it to the host.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;

/**
 * Bookmarks button; opens the host's bookmarks.
 */
class OpenBookmarksClickListener implements View.OnClickListener {
    OpenBookmarksClickListener(WebWidget webwidget) {
        webWidget = webwidget;
    }

    final WebWidget webWidget;

    public void onClick(View v) {
        webWidget.showBookmarks();
    }
}
