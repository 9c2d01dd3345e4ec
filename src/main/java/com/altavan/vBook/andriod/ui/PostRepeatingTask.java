/*
 * If the KeyHandler's keyHeld flag is still set when this runs, it posts a RepeatingAction that
 * keeps scrolling in the chosen direction.
 */
package com.altavan.vBook.andriod.ui;

@SuppressWarnings("synthetic-access")
class PostRepeatingTask implements Runnable {
	
	final KeyHandler controller;
	
	private boolean scrollUp;

	public PostRepeatingTask(KeyHandler controller, boolean scrollUp) {
		this.controller = controller;
		this.scrollUp = scrollUp;
	}

	@Override
	public void run() {
		if (this.controller.keyHeld) {
			this.controller.handler.post(new RepeatingAction(this.controller, this.scrollUp));
		}
	}
}
