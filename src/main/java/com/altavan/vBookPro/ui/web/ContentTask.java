/*
 * Defines a background Runnable that fetches page content, saves it, and posts a result message to
 * the WebWidget handler. Subclasses supply getContent and may override saveContent and
 * createMessage.
 */
package com.altavan.vBookPro.ui.web;

import android.os.Message;
import android.webkit.WebView;

abstract class ContentTask implements Runnable {


    final WebWidget webWidget;

    protected WebView webView;

    protected String url;

    protected String content;

    /**
     * A null webView makes resolveTitle use the widget's own title instead of a page title.
     */
    public ContentTask(WebWidget webwidget, WebView webView, String url) {
        this.webWidget = webwidget;
        this.webView = webView;
        this.url = url;
    }

    /**
     * By default this returns null, so run sends no message unless a subclass overrides it.
     */
    protected Message createMessage(String title, String content) {
        return null;
    }

    protected abstract String getContent();

    /**
     * The content argument is not used; the title comes from the view when there is one.
     */
    protected String resolveTitle(String content) {
       return this.webView != null ? 
               this.webView.getTitle():
                webWidget.getTitle();
    }

    protected void saveContent(String title, String content) {
        
    }

    public void run() {
        // When content is null or empty, run skips the title, save and message steps.
        content = getContent();
        if (content != null && content.length() > 0) {
            String title = resolveTitle(content);
            // Saving runs before the message is built, so the result is posted only after saveFile
            // has returned.
            saveContent(title, content);
            Message msg = createMessage(title, content);
            if (msg != null) {
                webWidget.handler.sendMessage(msg);
            }
        }
    }
}
