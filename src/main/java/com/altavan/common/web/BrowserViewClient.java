/*
 * Relays WebView page events to the owning WebBrowser, which may cancel a load when it takes over
 * an XML address itself.
 */
package com.altavan.common.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BrowserViewClient extends WebViewClient {
	private WebBrowser browser;
	
	public BrowserViewClient (WebBrowser browser) {
		this.browser = browser;
	}
	
    @Override
    public void onLoadResource (WebView view, String url) {
    	boolean intercepted = this.browser.interceptXmlLoad(view, url);
    	// True means the feed is being fetched and rendered on another thread, so the WebView's
    	// own load is cancelled.
    	if (intercepted) {
    		this.browser.getWebView().stopLoading();
    	}
    }
	
    public void onPageFinished(WebView view, String url) {
    	browser.onPageLoaded(view,url);
    }
    
    @Override
	public void onPageStarted (WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		
		browser.onPageStarted(view, url, favicon);
	}
    
    /**
     * Returning false keeps every link loading inside the same WebView.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
    
}
