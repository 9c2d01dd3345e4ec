/*
 * Refreshes the bookmark and history lists when the icon database reports a new site icon.
 */
package com.altavan.vBookPro.ui.web;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

class FavIconListener implements WebIconDatabase.IconListener {
    FavIconListener(BookmarkPanel panel) {
        bookmarkPanel = panel;
    }

    final BookmarkPanel bookmarkPanel;

    /**
     * Setting the same adapter again makes each list rebuild its rows, so the new icon is drawn; a
     * null list is skipped.
     */
    public void onReceivedIcon(String url, Bitmap icon) {
        if (bookmarkPanel.page.bookmarkList != null)
            bookmarkPanel.page.bookmarkList.setAdapter(bookmarkPanel.page.adapter);
        if (bookmarkPanel.page.historyList != null)
            bookmarkPanel.page.historyList.setAdapter(bookmarkPanel.page.adapter);
    }
}
