package com.altavan.vBookPro.ui.web;

import android.content.DialogInterface;

/**
 * Removes the bookmark at the position fixed at creation, whatever dialog button was pressed.
 */
class RemoveBookmarkListener implements DialogInterface.OnClickListener {
   
    private final int position;

    RemoveBookmarkListener(BrowserBookmarksPage browserbookmarkspage,
            int p1) {
        bookmarksPage = browserbookmarkspage;
        position = p1;
    }

    final BrowserBookmarksPage bookmarksPage;

    public void onClick(DialogInterface dialog, int v) {
        bookmarksPage.removeBookmark(position);
    }
}
