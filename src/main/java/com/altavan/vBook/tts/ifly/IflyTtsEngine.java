/*
 * Feeds text to the native engine through the Tts JNI calls and turns the positions reported to
 * onPosition into sentence ranges for listeners. speak keeps the original text, resets segment
 * tracking and passes a normalized copy to the native engine. Because normalizeText maps each
 * character to exactly one character, reported positions index the original text. init must run
 * before speak, since it creates the native engine and sets the default speed and volume.
 */
package com.altavan.vBook.tts.ifly;

import android.util.Log;

import com.altavan.common.util.SentenceUtils;
import com.altavan.vBook.AppFiles;
import com.altavan.vBook.tts.TextRangeListener;
import com.altavan.vBook.tts.TtsEngine;
import com.iflytek.tts.TtsService.AudioData;
import com.iflytek.tts.TtsService.Tts;

import java.util.Iterator;
import java.util.Vector;

public class IflyTtsEngine implements PositionListener, TtsEngine {
	private Vector listeners = new Vector();
	private boolean highlighting;
	/**
	 * Start offset of the range that the next reported sentence end closes.
	 */
	private int segmentStart;
	private String text;
	private AudioData audioData;
	/**
	 * Index handled by the previous onPosition call, or -1 right after speak; used to detect a
	 * preceding line break.
	 */
	private int lastIndex;

	public IflyTtsEngine(AudioData audioData) {
		this.audioData = audioData;
	}

	private void notifyRange(int start, int end) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			TextRangeListener listener = (TextRangeListener) iterator.next();
			listener.onRange(start, end);
		}
	}

	private String normalizeText(String content) {
		if (content == null || content.length() == 0) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < content.length(); i++) {
			char cur = content.charAt(i);
			// A dot or comma between two digits is kept, so "3.14" stays, while "end." becomes
			// "end;".
			if (cur == '.' || cur == ',') {
				if (i - 1 < 0 || !Character.isDigit(content.charAt(i - 1))
						|| i + 1 >= content.length()
						|| !Character.isDigit(content.charAt(i + 1))) {
					cur = ';';
				}
			} else {
				switch (cur) {
				case '\r':
					// A CR-LF pair becomes two spaces, while a lone CR becomes ';'.
					if (i + 1 < content.length() && content.charAt(i + 1) == '\n') {
						cur = ' ';
					} else {
						cur = ';';
					}
					break;
				case '\n':
					cur = ' ';
					break;
				case '\uff0e':
				case '\uff0c':
				case '\u3002':
				case '\uff1a':
				case '\t':
				case '\f':
				case '\uff01':
				case '\uff1f':
				case '\u25a1':
				case '\u00b0':
					cur = ';';
					break;
				case '‘':
				case '’':
				case '“':
				case '”':
					cur = ' ';
					break;
				}
			}
			sb.append(cur);
		}
		return sb.toString();
	}

	/**
	 * Convert a volume percentage to the native volume value.
	 * 
	 * @param volume
	 *            the volume in percentage
	 * @return the native volume value
	 */
	private int toNativeVolume(int volume) {
		// Maps 0..100 onto the signed 16-bit range: 65 gives 65 * 65536 / 100 = 42598, minus 32768
		// = 9830.
		return volume * (Short.MAX_VALUE - Short.MIN_VALUE + 1) / 100
				- Short.MAX_VALUE - 1;
	}

	public static int DEFAULT_SPEED = 3;
	public static int DEFAULT_VOLUME = 65;

	public String getName() {
		return "ifly_tts";
	}

	public void setSpeed(int speed) {
		Tts.JniSetParam(1280, speed);
	}

	public void addListener(TextRangeListener listener) {
		listeners.add(listener);
	}

	public void speak(String content) {
		this.text = content;
		segmentStart = 0;
		lastIndex = -1;
		try {
			Tts.JniSpeak(normalizeText(content));
		} catch (Exception e) {
			Log.e("ERROR", "Speak", e);
		}
	}

	public void init() {

		Tts.JniCreate(AppFiles.getResourceFilePath());
		setSpeed(DEFAULT_SPEED);
		setVolume(DEFAULT_VOLUME);
		audioData.a(this);

	}

	public void setVolume(int volume) {
		if (volume >= 100)
			volume = 99;
		if (volume < 0)
			volume = DEFAULT_VOLUME;

		// With the default 65 this sends 9830 + 4000 = 13830.
		volume = toNativeVolume(volume) + 4000;
		Tts.JniSetParam(1282, volume);
	}

	public int getSpeed() {
		return Tts.JniGetParam(1280);
	}

	public void onPosition(int position) {
		// Positions come in two units per character, so 40 refers to index 20.
		int realIndex = position / 2;
		if (realIndex < text.length()) {
			if (SentenceUtils.isSentenceEnd(text, realIndex)) {
				// The first sentence end after other text closes the range from segmentStart.
				// Further sentence ends in a row report a range only when the previous index was a
				// line break, and that range starts after the break.
				if (!highlighting) {
					highlighting = true;
					notifyRange(segmentStart, realIndex);
					segmentStart = realIndex;
				} else if (lastIndex >= 0) {
					char cr = text.charAt(lastIndex);
					if (cr == '\r' || cr == '\n') {
						// 上一个字符是换行符时，从换行之后开始截取
						notifyRange(lastIndex + 1, realIndex);
						segmentStart = realIndex;
					}
				}
			} else if (highlighting) {
				char cur = text.charAt(realIndex);
				// Whitespace after a sentence end leaves segmentStart at that end, so the next
				// range starts there; any other character starts the next range at itself.
				if (cur == ' ' || cur == (char) 12288 || cur == '\r'
						|| cur == '\n') {
					highlighting = false;
				} else {
					highlighting = false;
					segmentStart = realIndex;
				}
			}
			lastIndex = realIndex;
		}
	}

	public void stop() {
		Tts.JniStop();
		audioData.b();
	}

	public void release() {
		Tts.JniDestory();
		audioData.c();
	}
}
