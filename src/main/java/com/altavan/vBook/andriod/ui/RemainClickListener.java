package com.altavan.vBook.andriod.ui;

import android.view.View;

/** A click on the battery level (the reading time left) opens the sleep timer. */
class RemainClickListener implements View.OnClickListener {

	final StatusDisplay display;

	RemainClickListener(StatusDisplay display) {
		this.display = display;
	}

	@Override
	public void onClick(View v) {
		// display.controller is read at click time, not when the listener is made.
		display.controller.showTimeOutDialog();
	}
}
