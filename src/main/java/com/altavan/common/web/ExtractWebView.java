/*
 * WebView used to load a page only for extraction, with images, plugins and zoom controls off and
 * JavaScript on. A PageFinishedClient sets pageLoaded when loading ends, and WebBrowser polls that
 * flag. The TextResult receives what the extraction script sends back.
 */
package com.altavan.common.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ExtractWebView extends WebView {
	volatile boolean pageLoaded;
	private TextResult textResult;
	
	public ExtractWebView (Context cx) {
		super(cx);
		this.configure();
		
	}

	private void configure() {
		WebSettings settings = this.getSettings();
    	settings.setAppCacheEnabled(true);
    	settings.setCacheMode(WebSettings.LOAD_NORMAL);
    	settings.setBuiltInZoomControls(false);
    	settings.setLoadsImagesAutomatically(false);
    	settings.setPluginsEnabled(false);
    	settings.setJavaScriptEnabled(true);
    	this.setWebViewClient(new PageFinishedClient(this));
        setWebChromeClient(new BrowserChromeClient(getContext(),null));
        
        textResult = new TextResult();
	}

	@Override
	public void loadUrl(String url) {
		// Cleared before each load so a poller never sees the flag left over from the previous
		// page.
		pageLoaded = false;
		super.loadUrl(url);
	}
	
	public boolean isPageLoaded() {
		return pageLoaded;
	}
	
	public TextResult getTextResult() {
		return textResult;
	}
}
