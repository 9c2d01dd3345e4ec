/*
 * Runnable that fetches and renders one feed address through WebBrowser.loadXmlUrl on the thread
 * that runs it.
 */
package com.altavan.common.web;

class UrlLoadTask implements Runnable {
	final WebBrowser owner;
	private final String url;
	
	UrlLoadTask(WebBrowser owner,String url) {
		this.owner = owner;
		this.url = url;
	}
	
	@Override
	public void run() {
		this.owner.loadXmlUrl(url);
	}
}
