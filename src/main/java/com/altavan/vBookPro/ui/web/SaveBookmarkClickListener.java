/*
 * Saves the bookmark and closes the page when the save button is clicked.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;

class SaveBookmarkClickListener implements View.OnClickListener {
    SaveBookmarkClickListener(AddBookmarkPage addbookmarkpage) {
        bookmarkPage = addbookmarkpage;
    }

    final AddBookmarkPage bookmarkPage;

    public void onClick(View v) {
        // When saveBookmark returns false the page stays open, so the user can correct the input.
        if (bookmarkPage.saveBookmark())
            bookmarkPage.finish();
    }
}
