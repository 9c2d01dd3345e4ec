package com.altavan.vBook.andriod.ui;

import android.view.View;

/** A click on the reading percent opens the go-to-percent dialog. */
class PercentClickListener implements View.OnClickListener {

	final StatusDisplay display;

	PercentClickListener(StatusDisplay display) {
		this.display = display;
	}

	@Override
	public void onClick(View v) {
		// display.controller is read at click time, not when the listener is made.
		display.controller.showPercentDialog();
	}
}
