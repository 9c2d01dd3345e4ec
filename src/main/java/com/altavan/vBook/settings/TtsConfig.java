/*
 * Holds one TTS engine's speech speed; Config caches one instance per engine name.
 */
package com.altavan.vBook.settings;

public class TtsConfig {

	public static int defaultSpeed = 65;

	private int speed;

	public int getSpeed() {
		return speed;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}


}
