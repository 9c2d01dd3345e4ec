/*
 * Scrolls one page up or down, then reposts itself after the KeyHandler's repeatDelay. The loop
 * stops as soon as keyHeld is false at the check.
 */
package com.altavan.vBook.andriod.ui;

@SuppressWarnings("synthetic-access")
class RepeatingAction implements Runnable {
	
	final KeyHandler controller;
	
	private boolean scrollUp;

	RepeatingAction(KeyHandler controller, boolean scrollUp) {
		this.controller = controller;
		this.scrollUp = scrollUp;
	}

	@Override
	public void run() {
		if (this.controller.keyHeld) {
			if (scrollUp) {
				this.controller.view.scrollPageUp();
			} else {
				this.controller.view.scrollPageDown();
			}
			this.controller.handler.postDelayed(this, this.controller.repeatDelay);
		}
	}
}
