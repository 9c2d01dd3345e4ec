package com.altavan.vBook.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.altavan.vBook.andriod.ui.ReaderController;

/**
 * The battery level for the status bar, kept up to date from the battery broadcast.
 */
public class SystemStatusProvider extends BroadcastReceiver {

	private Activity activity;
	private int level = -1;
	private boolean registered;

	public SystemStatusProvider(Activity activity, ReaderController reader) {
		this.activity = activity;
		// The broadcast is sticky, so the current level arrives at once when there is one.
		Intent battery = activity.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Set right after registering, so stop() unregisters once and a second stop does nothing.
		registered = true;
		if (battery != null) {
			onReceive(activity, battery);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Worked: level 40 of scale 50 gives 40 * 100 / 50 = 80. A missing level or a scale of 0
		// leaves -1, so there is no division by zero.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int value = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		// Integer division rounds down: 33 of 50 gives 66.
		level = value >= 0 && scale > 0 ? value * 100 / scale : -1;
	}

	/**
	 * @return the battery level in percent, or -1 while it is unknown
	 */
	public int getLevel() {
		return level;
	}

	public void stop() {
		if (registered) {
			activity.unregisterReceiver(this);
			registered = false;
		}
	}
}
