/*
 * Sends a click on the back button to WebWidget.goBack, which may show the floating title bar
 * before going back.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    BackClickListener(WebWidget webwidget) {
        webWidget = webwidget;
    }

    final WebWidget webWidget;

    public void onClick(View v) {
        webWidget.goBack();
    }
}
