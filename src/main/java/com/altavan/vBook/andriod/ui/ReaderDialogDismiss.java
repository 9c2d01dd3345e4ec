/*
 * Dismiss listener that removes managed dialog 105 from the controller's activity, so the next
 * show builds a new dialog rather than reusing the old one.
 */
package com.altavan.vBook.andriod.ui;

import android.content.DialogInterface;

class ReaderDialogDismiss implements DialogInterface.OnDismissListener {
	final AbstractVoiceController controller;

	ReaderDialogDismiss(AbstractVoiceController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		controller.activity.removeDialog(105);
	}
}
