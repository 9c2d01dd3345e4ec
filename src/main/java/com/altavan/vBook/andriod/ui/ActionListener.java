package com.altavan.vBook.andriod.ui;

/**
 * Listener for stop and speak requests.
 */
public interface ActionListener {

	/**
	 * Event handler called when the stop element is requested.
	 */
	void onStopRequested();

	/**
	 * Event handler called when the speak element is requested.
	 */
	void onSpeakRequested();
}
