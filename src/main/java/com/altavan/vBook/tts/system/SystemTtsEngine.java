/*
 * Drives the platform TextToSpeech engine sentence by sentence. init creates the engine and blocks
 * until onInit marks it ready. speak queues the first sentence and blocks until every queued range
 * has completed or stop clears text. Each queued range is recorded in ranges by its start offset,
 * with its inclusive end. Its utterance id carries the start, so onUtteranceCompleted can remove
 * it, queue more sentences and tell listeners which range plays next. lock guards the ready flag
 * and these wake-ups.
 */
package com.altavan.vBook.tts.system;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;
import android.util.Log;

import com.altavan.common.util.SentenceUtils;
import com.altavan.vBook.tts.TextRangeListener;
import com.altavan.vBook.tts.TtsEngine;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;
import java.util.Vector;

public class SystemTtsEngine implements OnInitListener,
		OnUtteranceCompletedListener, TtsEngine {
	private TextToSpeech tts;
	private Context context;
	private HashMap params;
	private boolean ready = false;
	private Vector listeners = new Vector();
	private String text;
	/**
	 * Maps the start offset of each queued utterance to its inclusive end; TreeMap ordering makes
	 * the first key the range being spoken.
	 */
	private TreeMap ranges = new TreeMap();
	private Object lock = new Object();

	public SystemTtsEngine(Context context) {
		this.context = context;
		params = new HashMap();
	}

	/**
	 * Returns the first sentence end at or after pos. When none follows it returns the last index,
	 * so the tail becomes one range, and it returns -1 once pos is past the text.
	 */
	private int findSentenceEnd(int pos) {
		if (pos >= text.length()) {
			return -1;
		}
		while (pos < text.length()) {
			if (SentenceUtils.isSentenceEnd(text, pos))
				return pos;
			++pos;
		}

		return text.length() - 1;
	}

	private void speakRange(int startPos, int last) {
		String rangeText = text.substring(startPos, last + 1);
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "VoiceBookId_" + startPos);
		ranges.put(startPos, last);
		tts.speak(rangeText, TextToSpeech.QUEUE_ADD, params);
	}

	private void notifyRange(int sos, int eos) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();) {
			TextRangeListener listener = (TextRangeListener) iterator.next();
			listener.onRange(sos, eos);
		}
	}

	public String getName() {
		return "system_tts";
	}

	public void addListener(TextRangeListener listener) {
		listeners.add(listener);
	}

	public void speak(String content) {
		if (content == null || content.length() == 0) {
			return;
		}
		ranges.clear();

		// Blocks until onInit sets ready; an interrupt returns without speaking.
		if (!ready) {
			synchronized (lock) {
				try {
					while (!ready)
						lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		text = content;

		// Searching from index 1 makes the first range at least two chars long; a one-char content
		// finds -1 and speaks nothing.
		int sentenceEnd = findSentenceEnd(1);
		if (sentenceEnd >= 0) {
			notifyRange(0, sentenceEnd);
			// Only the first utterance is queued with the music stream parameter; it is removed
			// before later ranges are queued from the completion callback.
			params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			speakRange(0, sentenceEnd);
			params.remove(TextToSpeech.Engine.KEY_PARAM_STREAM);
			// block until all ranges are spoken or stop() is called
			synchronized (lock) {
				try {
					while (text != null && ranges.size() > 0)
						lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void init() {
		tts = new TextToSpeech(context, this);

		synchronized (lock) {
			try {
				// Waits for onInit, unless it has already set ready before this point.
				while (!ready)
					lock.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized void stop() {
		tts.stop();
		synchronized (lock) {
			// Clearing text ends the wait loop in speak and makes later completion callbacks do
			// nothing.
			text = null;
			lock.notifyAll();
		}
	}

	public void release() {
		if (tts != null) {
			tts.shutdown();
			tts = null;
		}
	}

	public void onInit(int status) {
		Log.i("TTS", "Init: " + status);
		tts.setLanguage(Locale.CHINA);
		tts.setPitch(1.0f);
		tts.setOnUtteranceCompletedListener(this);
		synchronized (lock) {
			ready = true;
			lock.notifyAll();
		}
	}

	public synchronized void onUtteranceCompleted(String utteranceId) {
		if (utteranceId.startsWith("VoiceBookId_")) {
			if (text != null) {
				int startPos = Integer.parseInt(utteranceId
						.substring("VoiceBookId_".length()));
				int eos = ((Integer) ranges.remove(startPos)).intValue();

				// Refills the queue when fewer than two ranges remain, queuing up to ten minus the
				// remainder, starting after the last queued end. For example, finishing 0..12 with
				// nothing left queues up to ten ranges from 13.
				if (ranges.size() < 2) {
					int pos;
					if (ranges.size() > 0) {
						pos = ((Integer) ranges.get(ranges.lastKey()))
								.intValue();
					} else {
						pos = eos;
					}
					for (int i = 10 - ranges.size(); i > 0; i--) {
						int startRange = ++pos;
						int endRange = findSentenceEnd(startRange);
						if (endRange >= 0) {
							speakRange(startRange, endRange);
							pos = endRange;
						} else {
							break;
						}
					}
				}
				// Reported after refilling, so the range queued right after the first one is
				// reported too.
				if (ranges.size() > 0) {
					Integer sos = (Integer) ranges.keySet().iterator().next();
					notifyRange(sos.intValue(), ((Integer) ranges.get(sos))
							.intValue());
				}
				// An empty queue here means the text is done, so the waiting speak call is woken.
				if (ranges.size() == 0) {
					synchronized (lock) {
						lock.notifyAll();
					}
				}
			}
		}
	}
}
