/*
 * Lets the user jump to a spot in the book by percentage or chapter. The seek bar opens at the
 * text view's current progress percent. Moving the bar only updates the label and dialog title;
 * nothing seeks until a button is pressed. Button clicks go to the reader controller through
 * seekToPercent, previousChapter or nextChapter, and every click then dismisses the dialog.
 */
package com.altavan.vBook.andriod.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altavan.common.android.ui.dialog.FullScreenDialog;
import com.altavan.vBookPro.R;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;

/**
 * The Class PercentDialog.
 * 
 */
public class PercentDialog extends FullScreenDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private SeekBar percentBar;

	private TextView percentText;

	private ReaderController controller;

	private HighlightTextView view;

	/**
	 * Instantiates a new percent dialog.
	 * 
	 * @param context
	 *            the context
	 * @param view
	 *            the view associated with this dialog
	 * @param controller
	 *            the controller
	 */
	public PercentDialog(Context context, ReaderController controller, HighlightTextView view) {
		super(context);
		this.controller = controller;
		this.view = view;
		// The layout must be inflated before the findViewById calls below, or they would find
		// nothing.
		initContent(R.layout.percent_dialog);

		percentBar = (SeekBar) findViewById(R.id.percentBar);
		percentBar.setOnSeekBarChangeListener(this);
		percentText = (TextView) findViewById(R.id.percentText);

		Button button = (Button) findViewById(R.id.previousChapterButton);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.nextChapterButton);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.startButton);
		button.setOnClickListener(this);
		
		button = (Button) findViewById(R.id.endButton);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.okButton);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.cancelButton);
		button.setOnClickListener(this);

		// The start value comes from the view's displayed progress, not from the controller. The
		// label is set directly so it shows this value before the user moves the bar.
		int percent = this.view.getProgressPercent();
		percentBar.setProgress(percent);
		updatePercentLabel(percent);
	}

	/**
	 * Sets the percent.
	 * 
	 * @param percent
	 *            the percent
	 */
	private void setPercent(final int percent) {
		// Seeking is left to the controller. This dialog only supplies the percent, such as 0 for
		// Start, 100 for End, or the bar's value for OK.
		this.controller.seekToPercent(percent);
	}

	/**
	 * Update percent label.
	 * 
	 * @param percentProgress
	 *            the percent progress
	 */
	private void updatePercentLabel(int percentProgress) {
		// For a progress of 42 this gives "42%". That text fills the label and is appended to the
		// title after the percent_title string and ": ".
		String percent = Integer.toString(percentProgress) + "%";
		percentText.setText(percent);
		setTitle(getContext().getString(R.string.percent_title) + ": " + percent);
	}

	/**
	 * Handle button click events.
	 * 
	 * @param v
	 *            the selected element
	 */
	@Override
	public void onClick(View v) {
		// Cancel has no branch of its own, so it reaches dismiss without moving the reading
		// position.
		if (v.getId() == R.id.okButton) {
			setPercent(percentBar.getProgress());
		} else if (v.getId() == R.id.previousChapterButton) {
			this.controller.previousChapter();
			
		} else if (v.getId() == R.id.nextChapterButton) {
			this.controller.nextChapter();
		} else if (v.getId() == R.id.startButton) {
			setPercent(0);
		} else if (v.getId() == R.id.endButton) {
			setPercent(100);
		}
		dismiss();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int percentProgress, boolean fromTouch) {
		// This runs for both touch and programmatic changes. Only the label and title follow the
		// bar; the reading position changes only on OK.
		updatePercentLabel(percentProgress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
