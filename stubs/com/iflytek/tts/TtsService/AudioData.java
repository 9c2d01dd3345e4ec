// Stand-in for the native iFly speech engine's audio output (com.iflytek.tts.TtsService.AudioData,
// part of a device-side synthesizer library that cannot be had here). It plays nothing; it holds
// the PositionListener that the stand-in Tts.JniSpeak reports positions to.
package com.iflytek.tts.TtsService;

import com.altavan.vBook.tts.ifly.PositionListener;

public final class AudioData {
	private static final AudioData instance = new AudioData();

	volatile PositionListener listener;

	private AudioData() {
	}

	/** The one instance. */
	public static AudioData a() {
		return instance;
	}

	/** Registers the listener for playback positions. */
	public void a(PositionListener listener) {
		this.listener = listener;
	}

	/** Stops audio output; with no audio played here, speaking is ended by Tts.JniStop. */
	public void b() {
	}

	/** Releases the audio output and its listener. */
	public void c() {
		listener = null;
	}
}
