/*
 * Click listener whose only action is to have the voice controller open its current file.
 */
package com.altavan.vBook.andriod.ui;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
	
	final AbstractVoiceController controller;

	PlayClickListener(AbstractVoiceController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onClick(View v) {
		controller.openCurrentFile();
	}
}
