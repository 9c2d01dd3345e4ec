/*
 * Carries out a fling as a series of steps. Each run scrolls the view by a fixed amount, uses up
 * one of the gesture controller's flingCount steps, and posts itself again after flingStepDelay
 * while steps remain. Setting flingCount to 0 ends it at the next run.
 */
package com.altavan.vBook.andriod.ui;

class RepeatPageTask implements Runnable {

	private int amount;
	final GestureController gestureController;

	RepeatPageTask(GestureController gesturecontroller, int amount) {
		super();
		gestureController = gesturecontroller;
		this.amount = amount;
	}

	@Override
	public void run() {
		if (gestureController.flingCount > 0) {
			gestureController.view.scrollByAmount(amount, false);
			gestureController.flingCount = gestureController.flingCount - 1;
		}
		if (gestureController.flingCount > 0) {
			gestureController.handler.postDelayed(this, gestureController.flingStepDelay);
		}
	}
}
