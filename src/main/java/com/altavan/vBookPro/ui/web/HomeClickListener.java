/*
 * Loads the home page from the host's browser settings when the home button is clicked.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;

class HomeClickListener implements View.OnClickListener {
    HomeClickListener(WebWidget webwidget) {
        webWidget = webwidget;
    }

    final WebWidget webWidget;

    public void onClick(View v) {
        String home = webWidget.host.getBrowserSettings().getHomePage();
        // A null home page makes the click do nothing.
        if (home != null)
            webWidget.loadUrl(home);
    }
}
