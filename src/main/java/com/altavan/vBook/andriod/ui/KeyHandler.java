/*
 * Turns hardware key events for the reader view into reader actions, and handles nothing while the
 * view is disabled. Volume keys scroll by page only when scroll-on-volume is set and the reader is
 * not speaking. Key down sets keyHeld and posts a PostRepeatingTask after 20 ms; key up clears
 * keyHeld and scrolls one page. Media and headset keys drive play/pause and chapter moves, and
 * call and end-call keys are consumed.
 */
package com.altavan.vBook.andriod.ui;

import android.os.Handler;
import android.view.KeyEvent;

import com.altavan.vBook.settings.Config;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;

public class KeyHandler {

	final HighlightTextView view;
	private final ReaderController reader;
	boolean keyHeld;
	final Handler handler;
	long repeatDelay = 20l;
	private final Config settings;

	public KeyHandler(Config settings, HighlightTextView view,
			ReaderController reader, Handler handler) {
		this.settings = settings;
		this.view = view;
		this.reader = reader;
		this.handler = handler;
	}

	protected boolean isVolumeEnabled() {
		// When this returns false the volume keys are left unhandled, so they keep their normal
		// volume behaviour.
		return settings.isScrollOnVolumeKey() && !reader.isBusy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (!view.isEnabled()) {
			return handled;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back down is claimed whenever canGoBack allows it; the action itself happens on key
			// up, in handleBackUp.
			handled = canGoBack();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (isVolumeEnabled()) {
				keyHeld = true;
				handler.postDelayed(new PostRepeatingTask(this, true), 20L);
				handled = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (isVolumeEnabled()) {
				keyHeld = true;
				handler.postDelayed(new PostRepeatingTask(this, false), 20L);
				handled = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
			// Media keys act but report unhandled, so the event is still passed on.
			reader.playOrPause();
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
			// In ReaderController, nextPage and previousPage both move by whole chapters.
			reader.nextPage();
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
			reader.previousPage();
		}
		return handled;
	}

	protected boolean handleBackUp(KeyEvent event) {
		// Back toggles speech only when the toggle-on-back setting is on; otherwise the key is not
		// consumed.
		if (view.isEnabled() && settings.isToggleSpeakOnBackKey()) {
			reader.playOrPause();
			return true;
		} else {
			return false;
		}
	}

	protected void stopVolumeUp(KeyEvent key) {
		// Releasing volume up scrolls one page up; volume down scrolls one page down in
		// stopVolumeDown.
		view.scrollPageUp();
	}

	protected boolean canGoBack() {
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (!view.isEnabled()) {
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canGoBack()) {
				handled = handleBackUp(event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
		} else if (keyCode == KeyEvent.KEYCODE_CALL) {
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (isVolumeEnabled()) {
				keyHeld = false;
				stopVolumeUp(event);
				handled = true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (isVolumeEnabled()) {
				keyHeld = false;
				stopVolumeDown(event);
				handled = true;
			}
		}
		return handled;
	}

	protected void stopVolumeDown(KeyEvent event) {
		view.scrollPageDown();
	}
}
