package com.altavan.vBook.andriod.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.altavan.vBookPro.R;

/**
 * The settings screen. It writes the default shared preferences (package name + "_preferences"),
 * which SettingsManager listens to, so each change reaches the open reader at once.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No listener here: SettingsManager picks up each write to the shared preferences.
		addPreferencesFromResource(R.xml.settings);
	}
}
