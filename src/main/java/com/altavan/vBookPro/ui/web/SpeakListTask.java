package com.altavan.vBookPro.ui.web;

import android.os.Message;
import android.webkit.WebView;

/**
 * Puts a page's text into the reader's speak list: message 100 with {title, text}.
 */
class SpeakListTask extends ContentTask {
    public SpeakListTask(WebWidget webwidget, WebView webView, String url) {
        super(webwidget, webView, url);
    }

    protected Message createMessage(String title, String content) {
        // Both strings travel in one array: [0] the title, [1] the text.
        return webWidget.handler.obtainMessage(100, new String[] {title, content});
    }

    protected String getContent() {
        // With no view, takes the text of the page on screen.
        return webView != null ? webWidget.loadAndExtractText(webView, url) : webWidget.getPageText();
    }
}
