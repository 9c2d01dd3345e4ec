/*
 * Sends a click on the forward button to WebWidget.goForward.
 */
package com.altavan.vBookPro.ui.web;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    ForwardClickListener(WebWidget webwidget) {
        webWidget = webwidget;
    }

    final WebWidget webWidget;

    public void onClick(View v) {
        webWidget.goForward();
    }
}
