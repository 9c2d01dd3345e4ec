package com.altavan.vBookPro.ui.web;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

/**
 * When an icon arrives, setting the adapter again redraws the lists with it; lists that are null
 * are skipped.
 */
class FavIconListener implements WebIconDatabase.IconListener {
    FavIconListener(BookmarkPanel titlebar) {
        titleBar = titlebar;
    }

    final BookmarkPanel titleBar;

    public void onReceivedIcon(String url, Bitmap icon) {
        if (titleBar.page.bookmarkList != null)
            titleBar.page.bookmarkList.setAdapter(titleBar.page.adapter);
        if (titleBar.page.historyList != null)
            titleBar.page.historyList.setAdapter(titleBar.page.adapter);
    }
}
