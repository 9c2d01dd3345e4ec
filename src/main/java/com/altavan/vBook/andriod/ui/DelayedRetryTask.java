/*
 * Runs after a delay to end playback: with built-in speech the app exits, otherwise the player
 * stops and the controller's pending timer reference is cleared.
 */
package com.altavan.vBook.andriod.ui;

import com.altavan.vBook.AppState;

class DelayedRetryTask implements Runnable {

	final AbstractVoiceController controller;

	DelayedRetryTask(AbstractVoiceController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void run() {
		if (AppState.getEdition().isTtsBuiltIn()) {
			controller.exitApp();
		} else {
			controller.player.stop(false);
			controller.timerTask = null;
		}
	}
}
