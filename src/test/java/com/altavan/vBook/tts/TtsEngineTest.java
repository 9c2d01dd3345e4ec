package com.altavan.vBook.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.altavan.vBook.settings.Config;
import com.altavan.vBook.settings.SettingsManager;
import com.altavan.vBook.tts.ifly.IflyTtsEngine;
import com.altavan.vBook.tts.system.SystemTtsEngine;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Speaks as ReaderController does: the engine is created and speaks on a thread of its own, while
 * the main thread delivers TextToSpeech callbacks and may call stop().
 */
@RunWith(RobolectricTestRunner.class)
public class TtsEngineTest {
	// Sentence ends at 7 ('.' before a space), 19 ('!') and 29 ('?').
	private static final String TEXT = "One two. Three four! Five six?";

	/**
	 * Synchronized because the speaking thread adds ranges while the test thread reads and clears
	 * them.
	 */
	private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Volatile because the speaking thread sets it and the test thread reads it to check its type
	 * and call stop().
	 */
	private volatile TtsEngine engine;
	/**
	 * JUnit makes a new instance per test, so onInit is handed over at most once per test.
	 */
	private boolean initDelivered;

	/** engineName null keeps the engine the settings give on first run. */
	private Thread startSpeaking(String engineName, final String text) {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Config config = new SettingsManager(activity).getConfig();
		if (engineName != null) {
			config.setTtsEngine(engineName);
		}
		Thread thread = new Thread(new Runnable() {
			public void run() {
				engine = TtsFactory.getInstance().createEngine(activity, config);
				engine.addListener(new TextRangeListener() {
					public void onRange(int start, int end) {
						ranges.add(start + "-" + end);
					}
				});
				engine.speak(text);
			}
		});
		thread.start();
		return thread;
	}

	/**
	 * Runs the main looper while the speaking thread waits on the engine; the shadow TextToSpeech
	 * never calls onInit itself, so it is delivered here as the service would.
	 */
	private void pumpMainLooper(Thread speaking) throws InterruptedException {
		// Acts only while speak() waits. The first wait with a TextToSpeech present gets onInit;
		// later waits get the queued callbacks.
		if (speaking.getState() == Thread.State.WAITING) {
			TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
			if (tts != null && !initDelivered) {
				initDelivered = true;
				shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
			} else {
				// Not right after onInit: the woken thread would post while the looper runs.
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// Gives the speaking thread time to move on before its state is checked again.
		Thread.sleep(5);
	}

	private void speakToEnd(Thread speaking) throws InterruptedException {
		// A hung speak() fails after 10 s instead of blocking the run.
		long deadline = System.currentTimeMillis() + 10000;
		while (speaking.isAlive() && System.currentTimeMillis() < deadline) {
			pumpMainLooper(speaking);
		}
		assertFalse("speak() still running", speaking.isAlive());
	}

	@Test
	public void builtInEngineIsDefaultAndReportsSentencesInOrder() throws Exception {
		speakToEnd(startSpeaking(null, TEXT));
		assertTrue(engine instanceof IflyTtsEngine);
		// Built-in ranges join end to start. The system engine's ranges below start one past each
		// end (8, 20), skipping the space.
		assertEquals("[0-7, 7-19, 19-29]", ranges.toString());
	}

	@Test
	public void systemEngineReportsEverySentenceInOrder() throws Exception {
		speakToEnd(startSpeaking("system_tts", TEXT));
		assertTrue(engine instanceof SystemTtsEngine);
		assertEquals("[0-7, 8-19, 20-29]", ranges.toString());
		// One utterance per sentence.
		assertEquals(3, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
				.getSpokenTextList().size());
	}

	@Test
	public void stopFromAnotherThreadEndsRunningSpeak() throws Exception {
		StringBuilder longText = new StringBuilder();
		// 500 copies of "One two. " make 500 sentences (4500 characters), so a stop() that works
		// reports fewer than 500 ranges.
		for (int i = 0; i < 500; i++) {
			longText.append("One two. ");
		}
		for (String name : new String[] { "ifly_tts", "system_tts" }) {
			ranges.clear();
			Thread speaking = startSpeaking(name, longText.toString());
			// Loops until something is reported and speak() is no longer runnable, so stop() meets
			// a waiting speak().
			long deadline = System.currentTimeMillis() + 10000;
			// stop() only wakes a speak() that is already waiting, as when ReaderController calls it.
			while ((ranges.isEmpty() || speaking.getState() == Thread.State.RUNNABLE)
					&& System.currentTimeMillis() < deadline) {
				pumpMainLooper(speaking);
			}
			assertTrue(name + " reported nothing", ranges.size() > 0);
			engine.stop();
			speaking.join(5000);
			assertFalse(name + " still speaking after stop()", speaking.isAlive());
			// Callbacks of utterances already queued report nothing more after stop().
			int reported = ranges.size();
			// Delivers callbacks still queued, so a late report would show as a larger count.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(reported, ranges.size());
			assertTrue(name, reported < 500);
		}
	}

	/**
	 * Runs call on a thread of its own and holds the engine's lock until that thread stops at the
	 * engine's synchronized block before a wait, so the callbacks in whileHeld come first.
	 */
	private Thread callbacksBeforeWait(SystemTtsEngine system, Runnable call, Runnable whileHeld) throws Exception {
		// The field name must match SystemTtsEngine's private lock. A rename breaks this lookup
		// with NoSuchFieldException.
		Field lock = SystemTtsEngine.class.getDeclaredField("lock");
		lock.setAccessible(true);
		Thread thread = new Thread(call);
		synchronized (lock.get(system)) {
			thread.start();
			// BLOCKED with SystemTtsEngine on top means the thread is stuck at the engine's own
			// monitor, not at some lock outside it.
			while (thread.getState() != Thread.State.BLOCKED
					|| !thread.getStackTrace()[0].getClassName().equals(SystemTtsEngine.class.getName())) {
				Thread.sleep(1);
			}
			// Runs under the held lock, so these callbacks finish before the thread can enter the
			// block and wait.
			whileHeld.run();
		}
		thread.join(5000);
		return thread;
	}

	@Test
	public void systemEngineWaitsEndWhenTheirCallbackCameFirst() throws Exception {
		final SystemTtsEngine system = new SystemTtsEngine(Robolectric.buildActivity(Activity.class).setup().get());
		// onInit arrives before init() waits. init() must still return rather than wait for a
		// callback already gone.
		Thread init = callbacksBeforeWait(system, system::init, () -> shadowOf(
				ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS));
		assertFalse("init() still waiting", init.isAlive());
		system.addListener((start, end) -> ranges.add(start + "-" + end));
		// every sentence is spoken before speak() reaches its wait
		Thread speaking = callbacksBeforeWait(system, () -> system.speak(TEXT),
				() -> shadowOf(Looper.getMainLooper()).idle());
		assertFalse("speak() still waiting", speaking.isAlive());
		assertEquals("[0-7, 8-19, 20-29]", ranges.toString());
	}
}
