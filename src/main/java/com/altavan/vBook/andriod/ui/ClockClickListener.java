package com.altavan.vBook.andriod.ui;

import android.view.View;

/** A click on the clock, with the sleep timer's end, opens the sleep timer. */
class ClockClickListener implements View.OnClickListener {

	final StatusDisplay display;

	ClockClickListener(StatusDisplay display) {
		this.display = display;
	}

	@Override
	public void onClick(View v) {
		// Any view this listener is set on opens the timer; the clicked view is ignored.
		display.controller.showTimeOutDialog();
	}
}
