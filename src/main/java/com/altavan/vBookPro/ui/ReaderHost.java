package com.altavan.vBookPro.ui;

import android.app.Activity;

import java.util.List;

/**
 * The reader screen as the web browser sees it: its activity, the browser's settings, the
 * bookmarks page and the reader's speak list.
 */
public interface ReaderHost {
	Activity getActivity();

	/**
	 * The home page and starting favicon the browser uses.
	 */
	BrowserSettings getBrowserSettings();

	void showBookmarks();

	/**
	 * The reader's playlist; a BookEntry added here is queued for reading.
	 */
	List getSpeakList();
}
