package com.altavan.vBook.andriod.ui;

/**
 * The Class DialogTask.
 * 
 */
@SuppressWarnings("synthetic-access")
class DialogTask implements Runnable {
	/**
	 * The controller associated with this move.
	 */
	final ReaderController controller;

	/**
	 * Instantiates a new dialog task.
	 * 
	 * @param controller
	 *            the controller
	 */
	DialogTask(ReaderController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// Posted to the handler so the page is read later on the handler thread rather than inside
		// the caller.
		this.controller.readPage();
	}
}
