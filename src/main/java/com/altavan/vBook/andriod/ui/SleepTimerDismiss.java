/*
 * When the sleep-timer dialog is dismissed, a choice of zero or more minutes schedules the
 * time-out in seconds (5 minutes gives 300). A negative choice schedules nothing. Dialog 101 is
 * then removed so it is built again next time.
 */
package com.altavan.vBook.andriod.ui;

import android.content.DialogInterface;

class SleepTimerDismiss implements DialogInterface.OnDismissListener {

	final AbstractVoiceController controller;

	SleepTimerDismiss(AbstractVoiceController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		int minutes = ((TimeOutDialog) dialog).getSelectedMinutes();
		if ( minutes >= 0 ) {
			controller.scheduleTimeOut(minutes * 60);
		}
		controller.activity.removeDialog(101);
	}
}
