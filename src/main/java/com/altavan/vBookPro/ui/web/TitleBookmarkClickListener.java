/*
 * Opens bookmarks when the title bar's bookmark button is clicked.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;

class TitleBookmarkClickListener implements View.OnClickListener {
    TitleBookmarkClickListener(TitleBar titlebar) {
        titleBar = titlebar;
    }

    final TitleBar titleBar;

    /**
     * The cast needs the title bar's browser to be a WebWidget.
     */
    public void onClick(View v) {
        ((WebWidget) titleBar.browser).showBookmarks();
    }
}
