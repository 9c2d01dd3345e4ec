package com.altavan.vBook.andriod.ui;

/**
 * Listener for the text view reaching the end or the start of its text.
 */
public interface ActionListener {

	/**
	 * Event handler called when paging down reaches the end of the text.
	 */
	void onEndReached();

	/**
	 * Event handler called when paging up reaches the start of the text.
	 */
	void onStartReached();
}
