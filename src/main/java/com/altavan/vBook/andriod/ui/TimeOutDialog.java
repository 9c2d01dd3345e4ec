/*
 * Lets the user pick a sleep-timer length in minutes with a seek bar. The choice is remembered in
 * the activity's private preferences under TimeOutMinutes, with 30 as the default. OK stores the
 * bar's value in selectedMinutes and in the preferences, and every button dismisses the dialog.
 * Callers read getSelectedMinutes after dismissal.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.altavan.common.android.ui.dialog.FullScreenDialog;
import com.altavan.vBookPro.R;

/**
 * The Class TimeOutDialog.
 * 
 */
public class TimeOutDialog extends FullScreenDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private SeekBar timeOutBar;

	/**
	 * This stays -1 unless OK was pressed, so Cancel or the back key leaves it at -1.
	 */
	private int selectedMinutes = -1;

	/**
	 * Instantiates a new time out dialog.
	 * 
	 * @param context
	 *            the context
	 */
	public TimeOutDialog(Context context) {
		super(context);
		setCancelable(true);
		initContent(R.layout.time_out_dialog);

		timeOutBar = (SeekBar) findViewById(R.id.timeOutBar);
		timeOutBar.setOnSeekBarChangeListener(this);

		Button button = (Button) findViewById(R.id.okButton);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.cancelButton);
		button.setOnClickListener(this);

		// The context must be an Activity because preferences are read through getPreferences; any
		// other context makes this cast throw.
		Activity activity = (Activity) context;
		SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);
		int minutes = pref.getInt("TimeOutMinutes", 30);
		// A stored value outside 0 to the bar's max is ignored, and the bar keeps its layout
		// default.
		if (minutes >= 0 && minutes <= timeOutBar.getMax()) {
			timeOutBar.setProgress(minutes);
		}
	}

	public int getSelectedMinutes() {
		return selectedMinutes;
	}

	/**
	 * Handle button click events.
	 * 
	 * @param v
	 *            the selected element
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okButton) {
			selectedMinutes = timeOutBar.getProgress();
			Activity activity = getOwnerActivity();
			SharedPreferences pref = activity.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			// commit writes synchronously, so the new default is saved before dismiss runs.
			edit.putInt("TimeOutMinutes", selectedMinutes);
			edit.commit();
		}
		dismiss();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
		String message = getContext().getString(R.string.time_out_title);
		String minutes = getContext().getString(R.string.minutes);
		// The progress value here is minutes.
		setTitle(message + ": " + progress + " " + minutes);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
