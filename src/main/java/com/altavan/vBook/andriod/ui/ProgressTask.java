/*
 * When run, it highlights the controller's view from pageStart to visibleEnd, reading both fields
 * at that moment rather than at construction.
 */
package com.altavan.vBook.andriod.ui;

@SuppressWarnings("synthetic-access")
class ProgressTask implements Runnable {

	/**
	 * The controller associated with this move.
	 */
	final ReaderController controller;

	ProgressTask(ReaderController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		this.controller.view.showHighlight(this.controller.pageStart, this.controller.visibleEnd);
	}
}
