/*
 * Holds one string passed between threads; setText wakes every thread waiting on the shared lock.
 */
package com.altavan.common.web;

public class TextResult {
	private Object lock = new Object();
	private String text;
	
	public Object getLock() {
		return lock;
	}
	
	public void setText(String text) {
		this.text = text;
		synchronized (lock) {
			lock.notifyAll();
		}
	}
	
	public String getText() { return text; }
}
