/*
 * Dismiss listener that removes managed dialog 102 from the controller's activity, so the next
 * show builds a new dialog rather than reusing the old one.
 */
package com.altavan.vBook.andriod.ui;

import android.content.DialogInterface;

class ListDialogDismiss implements DialogInterface.OnDismissListener {

	final AbstractVoiceController controller;
	
	ListDialogDismiss(AbstractVoiceController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		controller.activity.removeDialog(102);
	}
}
