/*
 * Stops the browser's current page load when the stop button is clicked.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;
import android.webkit.WebView;

class StopClickListener implements View.OnClickListener {
    StopClickListener(TitleBar titlebar) {
        titleBar = titlebar;
    }

    final TitleBar titleBar;

    public void onClick(View v) {
        // This asks the browser for its web view on each click, so it always stops whichever view
        // is current.
        WebView child = titleBar.browser.getWebView();
        child.stopLoading();
    }
}
