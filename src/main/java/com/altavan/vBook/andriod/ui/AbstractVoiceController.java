package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.altavan.common.android.ui.FileBrowser;
import com.altavan.common.android.ui.MediaButtonHelper;
import com.altavan.common.android.ui.dialog.FullScreenDialog;
import com.altavan.common.util.FileUtils;
import com.altavan.vBook.AppFiles;
import com.altavan.vBookPro.R;
import com.altavan.vBook.document.Document;
import com.altavan.vBook.andriod.ui.dialog.ChapterDialog;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;
import com.altavan.vBook.progress.BookProgressStore;
import com.altavan.vBook.settings.Config;
import com.altavan.vBook.settings.SettingsManager;
import com.altavan.vBook.settings.Theme;
import com.altavan.vBook.settings.ValueListener;
import com.altavan.vBook.system.SystemStatusProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * The Class AbstractVoiceController.
 * 
 */
public abstract class AbstractVoiceController implements ValueListener {

	/** A reference to the main activity. */
	protected Activity activity;

	/** The handler to public processing. */
	protected Handler handler = new Handler();

	/** The player. */
	protected ReaderController player;

	/** status display view. */
	protected View contentView;

	/** Text View to show current voice info which will be dispalyed in status view. */
	protected TextView titleView;

	/** The text view. */
	protected HighlightTextView textView;

	/** The settings for the application. */
	protected SettingsManager settings;

	/** The store of the reading progress. */
	protected BookProgressStore progressStore;

	private SystemStatusProvider statusProvider;

	private MediaButtonHelper mediaButtons;

	/** The keyguard lock.for disable screen lock. */
	private KeyguardManager.KeyguardLock keyguardLock;

	/** TextView to show status information. */
	private StatusDisplay statusDisplay;

	private KeyHandler keyHandler;

	/**
	 * Instantiates a new abstract voice controller.
	 * 
	 * @param activity
	 *            the hosting activity
	 */
	public AbstractVoiceController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Creates the dialog.
	 * 
	 * @param id
	 *            the id of the dialog
	 * @return the dialog
	 */
	protected Dialog createDialog(int id) {
		FullScreenDialog result = null;

		// 101: time out, 102: percent, 105: chapter
		if (101 == id) {
			TimeOutDialog dialog = new TimeOutDialog(activity);
			dialog.setOnDismissListener(new SleepTimerDismiss(this));
			result = dialog;
		} else if (102 == id) {
			PercentDialog dialog = new PercentDialog(activity, player, textView);
			dialog.setOnDismissListener(new ListDialogDismiss(this));
			result = dialog;
		} else if (105 == id) {
			ChapterDialog dialog = new ChapterDialog(activity, player);
			dialog.setOnDismissListener(new ReaderDialogDismiss(this));
			result = dialog;
		}

		return result;
	}

	/**
	 * Create the controller that will handle applicable input events.
	 * 
	 * @return the key handler
	 */
	protected KeyHandler createController() {
		return new KeyHandler(settings.getConfig(), textView, player, this.handler);
	}

	/**
	 * Called after the activity was initialized.
	 * 
	 * @param activity
	 *            the activity
	 */
	protected void onActivityReady(Activity activity) {
	}

	/**
	 * Called when the activity configuration changes.
	 * 
	 * @param config
	 *            the config
	 */
	protected void onConfigChanged(Configuration config) {
		textView.saveScrollPosition();
	}

	/**
	 * Called when the activity is starting.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	public void onCreate(Bundle savedInstanceState) {
		boolean opened = false;

		AppFiles.installResources(activity);
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.settings = new SettingsManager(activity);
		this.settings.setListener(this);

		// Subclasses assign textView, titleView and contentView here; everything after this line
		// dereferences textView and contentView.
		onActivityReady(activity);

		// BookProgressStore is built while player is still null (it is assigned two lines later),
		// so the store only gets the real reader through setReader below.
		progressStore = new BookProgressStore(activity, player, settings, handler);
		if (titleView != null) {
			View.OnClickListener listener = new PlayClickListener(this);
			titleView.setOnClickListener(listener);
		}

		// textView and titleView must already be set by onActivityReady; a null textView fails at
		// the touch listener just after.
		player = new ReaderController(activity, progressStore, textView, settings.getConfig(), handler, titleView);
		progressStore.setReader(player);
		
		textView.setOnTouchListener(new ReadPageTask(this, activity, handler, textView, player));
		keyHandler = createController();

		if (settings.getConfig().isDisableScreenLock()) {
			KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
			this.keyguardLock = keyguardManager.newKeyguardLock("VoiceBook");
		}

		/** show timer and percentage*/
		statusProvider = new SystemStatusProvider(activity, player);
		mediaButtons = new MediaButtonHelper(activity);
		statusDisplay = new StatusDisplay(activity, this, textView, statusProvider, handler);
		// statusDisplay must exist before this and before applyTheme, since both forward to it.
		setStatusBarVisible(settings.getConfig().isShowStatus());
		player.setListener(statusDisplay);
		applyTheme(settings.getConfig().getTheme());
		setFullscreen(settings.getConfig().isFullscreen());

		boolean resume = false;
		// A null bundle means a fresh start, so resume stays false and the last book opens without
		// restarting speech.
		if (savedInstanceState != null) {
			resume = savedInstanceState.getBoolean("SPEAKING");
		}

		/** Check the intent that was used to start voice book. */
		if (Intent.ACTION_VIEW.equals(activity.getIntent().getAction()) && activity.getIntent().getData() != null) {
			String path = activity.getIntent().getData().getPath();
			File file = new File(path);
			if (file.isFile()) {
				player.openFile(file, false);
				opened = true;
			}
		}

		// The last book is reopened only when no intent file was opened and the setting asks for
		// it.
		if (!opened) {
			if (settings.getConfig().isOpenLastFile()) {
				player.openFromInfo(progressStore.currentBook(), resume);
			}
		}

		progressStore.onResume();
	}

	/**
	 * Called when a context menu for the {@code view} is about to be shown.
	 * 
	 * @param menu
	 *            the context menu that is being built
	 * @param v
	 *            the view for which the context menu is being built
	 * @param menuInfo
	 *            extra information about the item for which the context menu should be shown. This information will
	 *            vary depending on the class of {@code v}.
	 */
	protected void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		if (textView == v) {
			activity.getMenuInflater().inflate(R.menu.text_context_menu, menu);
			MenuItem menuItem = menu.findItem(R.id.voiceSyncItem);
			menuItem.setChecked(getSettings().isVoiceSync());
		}
	}

	/**
	 * Apply the given color theme.
	 * 
	 * @param theme
	 *            a color theme value.
	 */
	public void applyTheme(Theme theme) {
		// Custom mode falls back to the day highlight color when the background path is empty or
		// cannot be decoded into a drawable.
		if (Theme.CUSTOM_MODE == theme) {
			String path = settings.getConfig().getBackgroundFile();
			if (path == null || path.length() == 0) {
				textView.setBackgroundResource(Theme.DAY_MODE.getHighlightColor());
			} else {
				Drawable drawable = Drawable.createFromPath(path);
				if (drawable != null) {
					textView.setBackgroundDrawable(drawable);
				} else {
					textView.setBackgroundResource(Theme.DAY_MODE.getHighlightColor());
				}
			}
		} else {
			textView.setBackgroundResource(theme.getHighlightColor());
		}

		// The parent of textView is cast to View, so textView must sit inside a view group when
		// themes are applied.
		View layout = (View) textView.getParent();
		layout.setBackgroundResource(theme.getHighlightColor());

		textView.setTextColor(activity.getResources().getColor(theme.getTextColor()));
		textView.setHighlightColor(activity.getResources().getColor(theme.getStyleRes()));

		statusDisplay.applyTheme(theme);
	}

	/**
	 * Show the file browser allowing the user to select a file to open.
	 */
	protected void openFileBrowser(String currentPath) {
		Intent intent = new Intent(activity, FileBrowser.class);

		intent.putExtra("fileSuffix", FileUtils.getSupportedExtensions());

		if (currentPath != null && currentPath.length() > 0) {
			intent.putExtra("filePath", currentPath);
		}
		activity.startActivityForResult(intent, 100);
	}

	/**
	 * Called when a preference value is changed.
	 * 
	 * @param preference
	 *            the preference key
	 * @param value
	 *            the new value
	 */
	@Override
	public void onValueChanged(String preference, Object value) {
		// Each key casts value to a fixed type, so a listener sending another type for the same
		// key throws ClassCastException.
		if ("settings_fullscreen".equals(preference)) {
			setFullscreen((Boolean) value);
		} else if ("settings_showStatus".equals(preference)) {
			setStatusBarVisible((Boolean) value);
		} else if ("settings_fontSize".equals(preference)) {
			this.setFontSize((Integer) value);
		} else if ("settings_theme".equals(preference)) {
			this.applyTheme((Theme) value);
		} else if ("settings_voiceSync".equals(preference)) {
			this.setVoiceSync((Boolean) value);
		} else if ("settings_backgroundFile".equals(preference)) {
			this.applyTheme(this.settings.getConfig().getTheme());
		} else if ("settings_disableScreenLock".equals(preference)) {
			this.setScreenLockDisabled((Boolean) value);
		} else if ("settings_tts_engine".equals(preference)) {
			this.setVoiceEngine((String) value);
		} else if ("settings_ifly_role".equals(preference)) {
			this.setSpeed((Integer) value);
		} else if ("settings_tts_ifly_speed".equals(preference)) {
			this.setVolume((Integer) value);
		} else if ("settings_play_background_music".equals(preference)) {
			player.release();
		}
	}

	/**
	 * Set the full-screen mode.
	 * 
	 * @param value
	 *            if set to {@code true} full-screen mode is enabled, if {@code false} the status bar is shown and the
	 *            application title is shown.
	 */
	public void setFullscreen(boolean value) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		if (value) {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		activity.getWindow().setAttributes(params);
		// contentView is hidden in full-screen mode and shown otherwise, so it must be non-null
		// before this is called.
		contentView.setVisibility(value ? View.GONE : View.VISIBLE);
	}

	/**
	 * Called when an activity launched by the controller returns a result.
	 * 
	 * @param requestCode
	 *            the request code
	 * @param resultCode
	 *            the result code
	 * @param data
	 *            the result data
	 * @return true the event was consumed, false if not
	 */
	protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean result = false;
		String selectedItem = null;

		// 100: file browser, 104: history
		if (100 == requestCode && resultCode == Activity.RESULT_OK) {
			selectedItem = data.getStringExtra("filePath");
		} else if (104 == requestCode && resultCode == Activity.RESULT_OK) {
			selectedItem = data.getStringExtra("selectedItem");
			@SuppressWarnings("unchecked")
            ArrayList<String> history = (ArrayList<String>) data.getSerializableExtra("History");
			// A returned history list is saved even without a selection; in that case the result
			// counts as consumed without opening anything.
			if (history != null) {
				settings.getConfig().setHistory(history);
				settings.saveConfig();
				if (selectedItem == null) {
					return true;
				}
			}
		}

		// The event counts as consumed whenever a path came back, even if the file is missing and
		// only logged.
		if (selectedItem != null) {
			result = true;
			File file = new File(selectedItem);
			if (file.exists() && file.isFile()) {
				this.player.openFile(file, false);
			} else {
				Log.e("VoiceBook", "Invalid file path " + selectedItem);
			}
		}
		return result;
	}

	/**
	 * Called when a key is pressed.
	 * 
	 * @param keyCode
	 *            the integer code of the key that was pressed
	 * @param event
	 *            additional information about the key that was pressed
	 * @return true the event was consumed, false if not
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyHandler.onKeyDown(keyCode, event);
	}

	/**
	 * Called when a key is released.
	 * 
	 * @param keyCode
	 *            the integer code of the key that was released
	 * @param event
	 *            additional information about the key that was released
	 * @return true the event was consumed, false if not
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return keyHandler.onKeyUp(keyCode, event);
	}

	/**
	 * Creates the options menu for the application. This is only called on
	 * platforms that support the menu key.
	 * 
	 * @param menu
	 *            the menu
	 * @return true the menu was created, false if not
	 */
	protected abstract boolean onCreateOptionsMenu(Menu menu);

	/**
	 * Prepares the options menu.
	 * 
	 * @param menu
	 *            the menu
	 */
	protected abstract void onPrepareOptionsMenu(Menu menu);

	/**
	 * Called when an options item is selected.
	 * 
	 * @param item
	 *            the item that was selected.
	 * @return true the item was consumed, false if not
	 */
	protected boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (R.id.readFromPageItem == id) {
			if (!player.isBusy()) {
				int page = textView.offsetAtLastTouch();
				if (page >= 0) {
					player.seekToPage(page);
				}
			}
		} else if (R.id.voiceSyncItem == id) {
			// Inverts the stored voice-sync flag, then updates the menu check, the config and the
			// reader so all three agree.
			boolean select = getSettings().isVoiceSync() ? false : true;
			item.setChecked(select);
			getSettings().setVoiceSync(select);
			setVoiceSync(select);
		}

		return true;
	}

	/**
	 * Called when an item in a context menu is selected.
	 * 
	 * @param item
	 *            the item that was selected
	 * @return true the item was consumed, false if not
	 */
	protected abstract boolean onContextItemSelected(MenuItem item);

	/**
	 * Called when the application pauses.
	 * 
	 * @param outState
	 *            the out state
	 */
	void saveState(Bundle outState) {
		progressStore.save();

		// The SPEAKING flag written here is read back in onCreate to decide whether reading
		// resumes.
		outState.putBoolean("SPEAKING", isSpeaking());
	}

	protected void disableLock() {
		if (this.keyguardLock != null) {
			keyguardLock.disableKeyguard();
		}
		// mediaButtons is created in onCreate, so this and stopReading must not run before it.
		mediaButtons.registerReceiver();
	}

	protected void enableLock() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
		}
		this.progressStore.save();
	}

	protected void onStart() {
	}

	protected void onStop() {
	}

	protected void stopReading() {
		player.stop(true);
		progressStore.onPositionChanged();
		statusProvider.stop();
		mediaButtons.unregisterReceiver();
	}
	
	void scheduleTimeOut(int timeout) {
		// timeout is in seconds; 90 gives an end time 90000 ms from now, and the int product
		// overflows past about 24 days.
		statusDisplay.setTimeOutEnd(System.currentTimeMillis() + timeout * 1000);
		// Only one timer runnable is kept: a pending run is cancelled and reposted, so a new
		// timeout replaces the old one.
		if (timerTask != null) {
			handler.removeCallbacks(timerTask);
		} else {
			timerTask = new DelayedRetryTask(this);
		}
		handler.postDelayed(timerTask, timeout * 1000);
	}
	
	Runnable timerTask;

	/**
	 * Event handler executed when the application initializes.
	 */
	public abstract void onInitialized();

	/**
	 * Exit the application.
	 */
	protected void exitApp() {
		player.stop(true);
		progressStore.onPositionChanged();

		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			Log.d("VoiceBook", "Enable keyguard");
		}

		activity.finish();

		// After finish the process is killed outright, so any work left on the handler never runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns true if the player is busy (loading files, initializing) or currently reading text.
	 * 
	 * @return true, if speaking
	 */
	public boolean isSpeaking() {
		return player.isBusy();
	}

	/**
	 * Sets the voice engine.
	 * 
	 * @param engine
	 *            the engine name
	 */
	public void setVoiceEngine(String engine) {
		player.resetPlaybackIfChanged(engine);
	}

	/**
	 * Set the visibility of the status bar.
	 * 
	 * @param value
	 *            true if the status bar should be shown, otherwise false
	 */
	public void setStatusBarVisible(boolean value) {
		if (value) {
			statusDisplay.show();
		} else {
			statusDisplay.hide();
		}
	}

	/**
	 * Set the playback speed.
	 * 
	 * @param speed
	 *            the speed value.
	 */
	public void setSpeed(int speed) {
		this.player.setSpeechRate(speed);
	}

	/**
	 * Set the playback volume.
	 * 
	 * @param volume
	 *            the volume value.
	 */
	public void setVolume(int volume) {
		this.player.setVolume(volume);
	}

	/**
	 * Show the time out dialog allowing the user to set the end time for playback.
	 */
	public void showTimeOutDialog() {
		activity.showDialog(101);
	}

	/**
	 * Show the chapter dialog.
	 */
	public void showChapterDialog() {
		Document book = player.getBook();
		// The chapter dialog opens only when a book is loaded and spans at least two pages.
		if (book != null && book.getPageSpan() >= 2) {
			activity.showDialog(105);
		}
	}

	/**
	 * Open the Open History dialog.
	 */
	protected void openHistory() {
		Intent intent = new Intent(activity, HistoryActivity.class);
		intent.putExtra("History", settings.getConfig().getHistory());
		activity.startActivityForResult(intent, 104);
	}

	/**
	 * Open the current file in the file browser.
	 */
	protected void openCurrentFile() {
		String path = this.player.getFile() != null ? this.player.getFile().getAbsolutePath() : null;
		openFileBrowser(path);
	}

	/**
	 * Show the percent completion dialog allowing the user to jump to specific area in the book.
	 */
	public void showPercentDialog() {
		activity.showDialog(102);
	}

	/**
	 * Show or hide the text selection arrows. If {@code visible} is true the selection arrows are shown, otherwise the
	 * selection arrows are hidden.
	 * 
	 * @param visible
	 *            true selection arrows visible, otherwise false
	 */
	public void setVoiceSync(boolean visible) {
		this.player.updateSelection(visible);
	}

	/**
	 * Get the application's configuration settings.
	 * @return the configuration settings.
	 */
	public Config getSettings() {
		return settings.getConfig();
	}

	/**
	 * Enables or disables the device screen lock.
	 * 
	 * @param value
	 *            true disables the lock, othwise false
	 */
	public void setScreenLockDisabled(boolean value) {
		if (value) {
			// A lock is created lazily the first time disabling is requested; turning the option
			// off releases and drops it.
			if (keyguardLock == null) {
				KeyguardManager keyguardManager = (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE);
				keyguardLock = keyguardManager.newKeyguardLock("VoiceBook");
			}
			keyguardLock.disableKeyguard();
		} else {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		}
	}

	/**
	 * Get the activity owning this controller.
	 * 
	 * @return the activity
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * Sets the font size.
	 * 
	 * @param value
	 *            the font size.
	 */
	public void setFontSize(int value) {
		textView.setFontSize(value);
	}

	/**
	 * Gets the reader controller.
	 * 
	 * @return the player
	 */
	public ReaderController getPlayer() {
		return player;
	}
}
