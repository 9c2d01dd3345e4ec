/*
 * Defers startPlayback of a fixed text on the controller until this Runnable is run.
 */
package com.altavan.vBook.andriod.ui;

@SuppressWarnings("synthetic-access")
class SpeakTask implements Runnable {
	
	final ReaderController controller;
	
	private final String text;

	SpeakTask(ReaderController controller, String text) {
		this.controller = controller;
		this.text = text;
	}

	@Override
	public void run() {
		this.controller.startPlayback(this.text);
	}
}
