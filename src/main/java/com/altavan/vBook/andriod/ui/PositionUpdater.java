/*
 * Self-rescheduling task: each run refreshes the status views from a freshly built status, then
 * posts itself again one second later on the display's handler.
 */
package com.altavan.vBook.andriod.ui;

class PositionUpdater implements Runnable {

	final StatusDisplay display;

	PositionUpdater(StatusDisplay statusdisplay) {
		super();
		display = statusdisplay;
	}

	@Override
	public void run() {
		display.updateViews(display.buildStatus());
		display.handler.postDelayed(this, 1000);
	}
}
