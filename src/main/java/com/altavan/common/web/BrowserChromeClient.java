/*
 * Chrome client that passes page load progress to a WebBrowser and turns JavaScript alerts into
 * log lines. The browser may be null, as ExtractWebView passes it, and progress is then dropped.
 */
package com.altavan.common.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BrowserChromeClient extends WebChromeClient {
	private WebBrowser browser;
	private Context context;
	
	public BrowserChromeClient (Context cx, WebBrowser browser) {
		this.context = cx;
		this.browser = browser;
	}
	
    @Override
    public void onProgressChanged(WebView view, int progress){
        if (browser != null) {
        	browser.onLoadProgress(view,progress);
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        Log.d("ChromeClient",message);
        // Confirming the result and returning true marks the alert as handled, so no dialog
        // appears and the page script carries on.
        result.confirm();
        return true;
    }
    
    public void onReceivedIcon(WebView view,
    		Bitmap icon) {
    	super.onReceivedIcon(view, icon);
    }
}
