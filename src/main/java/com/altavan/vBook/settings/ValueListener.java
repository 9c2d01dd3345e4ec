/*
 * Callback through which SettingsManager reports a changed setting key and its new value.
 */
package com.altavan.vBook.settings;

public interface ValueListener {

	void onValueChanged(String key, Object value);
}
