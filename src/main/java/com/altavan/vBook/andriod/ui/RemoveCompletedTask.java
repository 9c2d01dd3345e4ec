package com.altavan.vBook.andriod.ui;

import com.altavan.vBook.bookmark.BookEntry;

/**
 * The Class RemoveCompletedTask.
 * 
 */
@SuppressWarnings("synthetic-access")
class RemoveCompletedTask implements Runnable {
	
	/**
	 * The controller associated with this move.
	 */
	final ReaderController controller;

	/**
	 * Instantiates a new removes the completed task.
	 * 
	 * @param controller
	 *            the controller
	 */
	RemoveCompletedTask(ReaderController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		
		// The item is captured before advancing, since openNext may replace currentItem.
		final BookEntry item = this.controller.currentItem;
		
		this.controller.openNext(this.controller.settings.isAutoNextFile());

		// Only entries without a backing file are dropped, and currentItem is cleared only if it
		// still points at that entry.
		if (!item.hasFile()) {
			this.controller.playlist.remove(item);
			if (this.controller.currentItem == item) {
				this.controller.currentItem = null;
			}
		}
	}
}
