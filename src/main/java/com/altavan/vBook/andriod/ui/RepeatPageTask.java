package com.altavan.vBook.andriod.ui;

class RepeatPageTask implements Runnable {

	private int pageIndex;
	final GestureController gestureController;

	RepeatPageTask(GestureController gesturecontroller, int index) {
		super();
		gestureController = gesturecontroller;
		pageIndex = index;
	}

	@Override
	public void run() {
		if (gestureController.flingCount > 0) {
			gestureController.view.scrollByAmount(pageIndex, false);
			gestureController.flingCount = gestureController.flingCount - 1;
		}
		if (gestureController.flingCount > 0) {
			gestureController.handler.postDelayed(this, gestureController.longPressTimeout);
		}
	}
}
