package com.altavan.vBookPro.ui.web;

/**
 * Ties a favicon listener to the bookmarks page whose lists it redraws.
 */
class BookmarkPanel {
	/**
	 * The page whose lists are redrawn; its historyList is always null.
	 */
	final BrowserBookmarksPage page;

	BookmarkPanel(BrowserBookmarksPage page) {
		this.page = page;
	}
}
