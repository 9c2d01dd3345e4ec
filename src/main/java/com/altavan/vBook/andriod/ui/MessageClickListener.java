package com.altavan.vBook.andriod.ui;

import android.view.View;

/** A click on the chapter title opens the chapter list. */
class MessageClickListener implements View.OnClickListener {

	/**
	 * The controller is read from the display at each click.
	 */
	final StatusDisplay display;

	MessageClickListener(StatusDisplay display) {
		this.display = display;
	}

	@Override
	public void onClick(View v) {
		display.controller.showChapterDialog();
	}
}
