package com.altavan.vBook.tts;

/**
 * Common contract for speech engines; init runs before speak.
 */
public interface TtsEngine {
	/**
	 * Name of the engine for settings.
	 */
	String getName();

	void addListener(TextRangeListener listener);

	void speak(String text);

	void init();

	void stop();

	void release();
}
