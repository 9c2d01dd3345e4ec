/*
 * Removes one bookmark when the confirm button of a dialog is pressed.
 */
package com.altavan.vBookPro.ui.web;

import android.content.DialogInterface;

class RemoveBookmarkListener implements DialogInterface.OnClickListener {
   
    /**
     * The list position is fixed when the listener is built, and the which argument of onClick is
     * not used.
     */
    private final int position;

    RemoveBookmarkListener(BrowserBookmarksPage browserbookmarkspage,
            int position) {
        bookmarksPage = browserbookmarkspage;
        this.position = position;
    }

    final BrowserBookmarksPage bookmarksPage;

    public void onClick(DialogInterface dialog, int which) {
        bookmarksPage.removeBookmark(position);
    }
}
