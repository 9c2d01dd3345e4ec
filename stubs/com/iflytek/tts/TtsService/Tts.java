// Stand-in for the native iFly speech engine's JNI entry points (com.iflytek.tts.TtsService.Tts,
// a device-side synthesizer library that cannot be had here). It synthesizes no sound: JniSpeak
// walks through the text at a fixed pace, reporting each position to the listener registered on
// AudioData, and JniStop ends it from another thread.
package com.iflytek.tts.TtsService;

import com.altavan.vBook.tts.ifly.PositionListener;

import java.util.HashMap;
import java.util.Map;

public final class Tts {
	/** Milliseconds spent on each character, standing in for the time it takes to speak it. */
	private static final long CHAR_MILLIS = 10;

	private static final Map<Integer, Integer> params = new HashMap<Integer, Integer>();
	private static final Object lock = new Object();
	private static boolean stopped;

	public static int JniCreate(String resourcePath) {
		return 0;
	}

	public static int JniDestory() {
		synchronized (params) {
			params.clear();
		}
		return 0;
	}

	public static int JniSetParam(int id, int value) {
		synchronized (params) {
			params.put(id, value);
		}
		return 0;
	}

	public static int JniGetParam(int id) {
		synchronized (params) {
			Integer value = params.get(id);
			return value == null ? 0 : value;
		}
	}

	/** Blocks until the whole text is walked through or JniStop is called. */
	public static int JniSpeak(String text) {
		synchronized (lock) {
			stopped = false;
		}
		for (int i = 0; i < text.length(); i++) {
			PositionListener listener = AudioData.a().listener;
			if (listener != null) {
				// Positions are in the engine's unit, two per character.
				listener.onPosition(i * 2);
			}
			synchronized (lock) {
				if (!stopped) {
					try {
						lock.wait(CHAR_MILLIS);
					} catch (InterruptedException e) {
						stopped = true;
					}
				}
				if (stopped) {
					break;
				}
			}
		}
		return 0;
	}

	public static int JniStop() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
		}
		return 0;
	}
}
