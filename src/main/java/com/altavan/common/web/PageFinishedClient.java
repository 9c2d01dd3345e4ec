/*
 * Marks its ExtractWebView as loaded when the page finishes, which ends WebBrowser's polling loop.
 */
package com.altavan.common.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageFinishedClient extends WebViewClient {
	final ExtractWebView view;

	PageFinishedClient(ExtractWebView view) {
		this.view = view;
	}

	public void onPageFinished(WebView v, String url) {
		view.pageLoaded = true;
	}
}
