package com.altavan.vBook;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavan.vBook.andriod.ui.AbstractVoiceController;
import com.altavan.vBook.andriod.ui.SettingsActivity;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;
import com.altavan.vBook.document.Document;
import com.altavan.vBookPro.R;

/**
 * The reader screen's controller: binds the main layout and offers every reading job in the
 * options menu.
 */
public class ActivityController extends AbstractVoiceController {

	/** The built-in background music. */
	public static int defaultMusicResId = R.raw.background_music;

	public ActivityController(Activity activity) {
		super(activity);
	}

	@Override
	protected void onActivityReady(Activity activity) {
		activity.setContentView(LayoutIds.main);
		textView = new HighlightTextView(activity);
		textView.setFontSize(getSettings().getFontSize());
		((ViewGroup) activity.findViewById(ViewIds.textContainer)).addView(textView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		titleView = (TextView) activity.findViewById(ViewIds.titleView);
		contentView = activity.findViewById(ViewIds.contentView);
	}

	@Override
	protected boolean onCreateOptionsMenu(Menu menu) {
		activity.getMenuInflater().inflate(MenuIds.optionsMenu, menu);
		return true;
	}

	/**
	 * The chapter list needs a book of two pages or more, the percent dialog an open book.
	 */
	@Override
	protected void onPrepareOptionsMenu(Menu menu) {
		Document book = player.getBook();
		menu.findItem(ViewIds.chapterItem).setEnabled(book != null && book.getPageSpan() >= 2);
		menu.findItem(ViewIds.percentItem).setEnabled(book != null);
	}

	@Override
	protected boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (ViewIds.openFileItem == id) {
			openCurrentFile();
		} else if (ViewIds.historyItem == id) {
			openHistory();
		} else if (ViewIds.chapterItem == id) {
			showHistoryDialog();
		} else if (ViewIds.percentItem == id) {
			showPercentDialog();
		} else if (ViewIds.sleepTimerItem == id) {
			showTimeOutDialog();
		} else if (ViewIds.settingsItem == id) {
			activity.startActivity(new Intent(activity, SettingsActivity.class));
		} else if (ViewIds.clearPlaylistItem == id) {
			player.clearPlaylist();
		} else if (ViewIds.removeEntryItem == id) {
			player.deleteCurrent();
		} else if (ViewIds.exitItem == id) {
			exitApp();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected boolean onContextItemSelected(MenuItem item) {
		return onOptionsItemSelected(item);
	}

	/**
	 * Nothing left to do: onCreate has bound the views and opened the book.
	 */
	@Override
	public void onInitialized() {
	}
}
