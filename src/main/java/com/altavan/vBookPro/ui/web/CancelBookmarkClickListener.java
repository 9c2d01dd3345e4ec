/*
 * Closes the bookmark page when its cancel button is clicked, so nothing is saved.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;

class CancelBookmarkClickListener implements View.OnClickListener {
    CancelBookmarkClickListener(AddBookmarkPage addbookmarkpage) {
        bookmarkPage = addbookmarkpage;
    }

    final AddBookmarkPage bookmarkPage;

    public void onClick(View v) {
        bookmarkPage.finish();
    }
}
