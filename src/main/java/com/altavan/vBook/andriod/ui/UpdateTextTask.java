package com.altavan.vBook.andriod.ui;

@SuppressWarnings("synthetic-access")
class UpdateTextTask implements Runnable {
	/**
	 * The player associated with this move.
	 */
	final ReaderController controller;
	
	private final boolean readAfter;

	UpdateTextTask(ReaderController controller, boolean readAfter) {
		this.controller = controller;
		this.readAfter = readAfter;
	}

	@Override
	public void run() {
		// Sets the info view to the current book's title. Then it reads the page if readAfter is
		// set; otherwise, if the controller is still flagged as loading, it calls stop(false).
		this.controller.infoView.setText(this.controller.currentBook.getTitle());
		if (this.readAfter) {
			this.controller.readPage();
		} else if (this.controller.loading) {
			this.controller.stop(false);
		}
	}
}
