package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.altavan.vBookPro.R;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;
import com.altavan.vBook.settings.Theme;
import com.altavan.vBook.system.SystemStatusProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The Class StatusDisplay.
 * 
 */
public class StatusDisplay {

	/** The Activity to interact with the user.*/
	private Activity activity;

	/** The Abstract voice controller.*/
	AbstractVoiceController controller;

	/** The status view.*/
	private HighlightTextView statusView;

	/** The status provider.*/
	private SystemStatusProvider statusProvider;

	/** The handler.*/
	Handler handler;

	/** The view that will be used to show the status.*/
	private View container;
	
	/** The text view to show the time out marker.*/
	private TextView clockView;
	
	/** The text view to show the status percent.*/
	private TextView percentView;
	
	private TextView remainView;
	
	/** The text view to show meesage.*/
	private TextView messageView;
	
	/** The timer task.*/
	private PositionUpdater timerTask;
	
	/** The time format.*/
	private DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	/** The duration format.*/
	private DateFormat durationFormat = new SimpleDateFormat("HH:mm:ss");
	
	/** The time out end.*/
	private long timeOutEnd = -1;
	
	/**
	 * Instantiates a new status display.
	 * 
	 * @param activity the activity
	 * @param controller the controller
	 * @param textView the text view
	 * @param statusProvider the status provider
	 * @param handler the handler
	 */
	public StatusDisplay(Activity activity, AbstractVoiceController controller, HighlightTextView textView, SystemStatusProvider statusProvider, Handler handler) {
		this.activity = activity;
		this.controller = controller;
		this.statusView = textView;
		this.statusProvider = statusProvider;
		this.handler = handler;
		// Durations are formatted as time of day in GMT so a span of 90000 ms prints as 00:01:30
		// regardless of the local zone.
		durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

		container = this.activity.findViewById(R.id.statusBar);
		clockView  = (TextView) this.activity.findViewById(R.id.clockText);
		percentView = (TextView) this.activity.findViewById(R.id.percentStatusText);
		remainView  = (TextView) this.activity.findViewById(R.id.remainText);
		messageView  = (TextView) this.activity.findViewById(R.id.messageText);
		messageView.setText("");

		clockView.setOnClickListener(new ClockClickListener(this));
        percentView.setOnClickListener(new PercentClickListener(this));
        messageView.setOnClickListener(new MessageClickListener(this));
        remainView.setOnClickListener(new RemainClickListener(this));
	}

	/**
	 * Update the view to show the specified status information.
	 * 
	 * @param status the progress to show
	 */
	void updateViews(ReadingProgress status) {
		long time = System.currentTimeMillis();
		StringBuilder text  = new StringBuilder();
		text.append(timeFormat.format(time));
		
		// The remaining time is shown only while the timeout end lies in the future; the default
		// -1 never shows it.
		if (status.getTimeOutEnd() >= time) {
			text.append(" (").append(durationFormat.format(status.getTimeOutEnd() - time)).append(")");
		}
		clockView.setText(text.toString());
		
		// A negative source length means no text is loaded, so the percent label is cleared.
		if (status.getSourceLength() >= 0) {
			text  = new StringBuilder();
			text.append(status.getPercent()).append("% (").append(status.getSourceLength()).append(")");
			percentView.setText(text.toString());
		} else {
			percentView.setText("");
		}
		
		// A negative battery level means no status provider; the old remain text is then left unchanged.
		if (status.getBatteryLevel() >= 0) {
			text  = new StringBuilder();
			text.append(status.getBatteryLevel()).append("%");
			remainView.setText(text.toString());
		}
	}
	
	/**
	 * Sets the visible.
	 * 
	 * @param value the new visible
	 */
	private void setVisible(boolean value) {
		if (value) {
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds the status.
	 * 
	 * @return the reading progress
	 */
	final ReadingProgress buildStatus() {
		ReadingProgress status = new ReadingProgress();

		if (statusView.getTextSource() != null) {
			int total = statusView.getSourceLength();
			int offset = statusView.getVisibleEndOffset();
			// Percent is visible end over source length; 2500 of 10000 characters gives 25, and an
			// empty source gives 0.
			status.setPercent(total > 0 ? (offset * 100 / total) : 0);
			status.setSourceLength(total);
		}

		status.setTimeOutEnd(timeOutEnd);
		status.setBatteryLevel(statusProvider != null ? statusProvider.getLevel() : -1);

		return status;
	}

	/**
	 * Show the status display.
	 */
	public void show() {
		// Only one updater is ever posted; repeated show calls do not start a second one.
		if (timerTask == null) {
			timerTask = new PositionUpdater(this);
			handler.post(timerTask);
		}
		setVisible(true);
	}

	/**
	 * Sets the time out end time for the current clock operation.
	 * 
	 * @param time the new time out end
	 */
	public void setTimeOutEnd(long time) {
		timeOutEnd = time;
	}

	/**
	 * Apply the given theme to the status bar.
	 * 
	 * @param theme the theme
	 */
	public void applyTheme(Theme theme) {
		container.setBackgroundResource(theme.getBackgroundColor());
		
		clockView.setBackgroundResource(theme.getBackgroundColor());
		percentView.setBackgroundResource(theme.getBackgroundColor());
		remainView.setBackgroundResource(theme.getBackgroundColor());

		int textColor = activity.getResources().getColor(theme.getTextColor());
		clockView.setTextColor(textColor);
		percentView.setTextColor(textColor);
		remainView.setTextColor(textColor);
	}

	/**
	 * Sets the message.
	 * 
	 * @param message the new message
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * Hide the status display.
	 */
	public void hide() {
		// Cancelling and nulling the updater lets a later show post a fresh one.
		if (timerTask != null) {
			handler.removeCallbacks(timerTask);
			timerTask = null;
		}

		setVisible(false);
	}
}
