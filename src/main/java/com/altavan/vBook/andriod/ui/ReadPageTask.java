/*
 * Gesture controller for the reader whose swipe left opens the voice controller's percent dialog.
 * It inherits every other gesture from GestureController and keeps the AbstractVoiceController
 * only so this callback can reach it.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Handler;

import com.altavan.vBook.andriod.ui.view.HighlightTextView;

class ReadPageTask extends GestureController {

	final AbstractVoiceController voiceController;

	ReadPageTask(AbstractVoiceController voiceController, Activity activity,
			Handler handler, HighlightTextView view, ReaderController controller) {
		super(activity, handler, view, controller);
		this.voiceController = voiceController;
	}

	@Override
	protected void onSwipeLeft() {
		voiceController.showPercentDialog();
	}
}
