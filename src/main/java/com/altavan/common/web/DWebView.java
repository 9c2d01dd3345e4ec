/*
 * WebView subclass whose touch handling lets the WebView process each event first. It then reports
 * the event to the touch listener when one is held, and still returns the WebView's own handled
 * result.
 */
package com.altavan.common.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class DWebView extends WebView {
	private OnTouchListener touchListener;

	public DWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DWebView(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void loadUrl(String url) {
		getHitTestResult();
		super.loadUrl(url);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		if (touchListener != null)
			touchListener.onTouch(this, event);
		return handled;
	}
}
