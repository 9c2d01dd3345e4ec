/*
 * Saves a page's HTML as "title.html" in the save folder, then posts message 102 with the title.
 */
package com.altavan.vBookPro.ui.web;

import android.os.Message;
import android.webkit.WebView;

class SaveHtmlTask extends ContentTask{
    public SaveHtmlTask(WebWidget webwidget, WebView webView, String url) {
        super(webwidget, webView, url);
    }

    protected Message createMessage(String title, String content) {
        return webWidget.handler.obtainMessage(102, title);
    }

    protected String getContent() {
            // Without a view, the HTML comes from the page that is already shown.
            return webView != null ?webWidget.loadAndExtractHtml(this.webView, url) : webWidget.getPageHtml();
    }

    protected void saveContent(String title, String content) {
        String fileName = title + ".html";
        // Text before the first '<' is split off and passed as the namespaces argument. For
        // "abc<html>…", ns is "abc" and "<html>…" is written. If there is no '<', ns stays null
        // and all the content is written.
        int pos = content.indexOf('<');
        String ns = null;
        if (pos >= 0) {
            ns = content.substring(0, pos);
            content = content.substring(pos);
            
        }
        webWidget.saveFile(fileName, content, ns);
        
    }
}
