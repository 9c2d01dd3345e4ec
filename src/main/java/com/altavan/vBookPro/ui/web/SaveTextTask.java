package com.altavan.vBookPro.ui.web;

import android.os.Message;
import android.webkit.WebView;

/**
 * Saves a page's text as "<title>.txt" and reports it with message 101.
 */
class SaveTextTask extends ContentTask {
    public SaveTextTask(WebWidget webwidget, WebView webView, String url) {
        super(webwidget, webView, url);
    }

    protected Message createMessage(String title, String content) {
        // Only the title goes with message 101; the content is saved separately.
        return webWidget.handler.obtainMessage(101, title);
    }

    protected String getContent() {
        // With a view, the page at url is loaded and its text taken; with none, the page on
        // screen.
        return webView != null ? webWidget.loadAndExtractText(webView, url) : webWidget.getPageText();
    }

    protected void saveContent(String title, String content) {
        // The title is used as the file name as it stands.
        webWidget.saveFile(title + ".txt", content, null);
    }
}
