/*
 * Adds a role number to the speed kept by TtsConfig; SettingsManager sets it from
 * settings_ifly_role.
 */
package com.altavan.vBook.settings;

import com.altavan.vBook.tts.ifly.IflyTtsEngine;

public class IflyTtsConfig extends TtsConfig {

	private int role = IflyTtsEngine.DEFAULT_SPEED;

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

}
