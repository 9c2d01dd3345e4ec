package com.altavan.vBook;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavan.vBook.andriod.ui.AbstractVoiceController;
import com.altavan.vBook.andriod.ui.SettingsActivity;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;
import com.altavan.vBook.bookmark.BookEntry;
import com.altavan.vBook.document.Document;
import com.altavan.vBookPro.R;
import com.altavan.vBookPro.ui.BrowserSettings;
import com.altavan.vBookPro.ui.ReaderHost;
import com.altavan.vBookPro.ui.web.BrowserBookmarksPage;
import com.altavan.vBookPro.ui.web.WebWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader screen's controller: binds the main layout and offers every reading job in the
 * options menu.
 */
public class ActivityController extends AbstractVoiceController implements ReaderHost {

	/** The built-in background music. */
	public static int defaultMusicResId = R.raw.background_music;

	/** The browser over the main layout's web page. */
	private WebWidget webWidget;

	/** The reader's playlist as the browser fills it: each entry added is queued there for reading. */
	private final List speakList = new ArrayList() {
		// Entries go straight to the player instead of into this list, and add always reports
		// success.
		@Override
		public boolean add(Object entry) {
			// Anything but a BookEntry throws ClassCastException.
			player.openItem((BookEntry) entry);
			return true;
		}
	};

	public ActivityController(Activity activity) {
		super(activity);
	}

	@Override
	protected void onActivityReady(Activity activity) {
		// Views are looked up only after setContentView has inflated the layout.
		activity.setContentView(R.layout.main);
		textView = new HighlightTextView(activity);
		textView.setFontSize(getSettings().getFontSize());
		((ViewGroup) activity.findViewById(R.id.textContainer)).addView(textView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		titleView = (TextView) activity.findViewById(R.id.titleView);
		contentView = activity.findViewById(R.id.contentView);
		webWidget = new WebWidget(this);
		webWidget.setRuleSet(getSettings().getScripts());
	}

	@Override
	protected boolean onCreateOptionsMenu(Menu menu) {
		activity.getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}

	/**
	 * The chapter list needs a book of two pages or more, the percent dialog an open book.
	 */
	@Override
	protected void onPrepareOptionsMenu(Menu menu) {
		Document book = player.getBook();
		menu.findItem(R.id.chapterItem).setEnabled(book != null && book.getPageSpan() >= 2);
		menu.findItem(R.id.percentItem).setEnabled(book != null);
		// The web page's visibility is the only record of which view is showing; the menu handler
		// reads it the same way.
		boolean browsing = activity.findViewById(R.id.webPage).getVisibility() == View.VISIBLE;
		menu.findItem(R.id.browserItem).setTitle(browsing ? R.string.show_book : R.string.show_browser);
		menu.findItem(R.id.addToSpeakListItem).setVisible(browsing);
		menu.findItem(R.id.saveAsTextItem).setVisible(browsing);
	}

	@Override
	protected boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (R.id.openFileItem == id) {
			openCurrentFile();
		} else if (R.id.historyItem == id) {
			openHistory();
		} else if (R.id.chapterItem == id) {
			showChapterDialog();
		} else if (R.id.percentItem == id) {
			showPercentDialog();
		} else if (R.id.sleepTimerItem == id) {
			showTimeOutDialog();
		} else if (R.id.settingsItem == id) {
			activity.startActivity(new Intent(activity, SettingsActivity.class));
		} else if (R.id.clearPlaylistItem == id) {
			player.clearPlaylist();
		} else if (R.id.removeEntryItem == id) {
			player.deleteCurrent();
		} else if (R.id.exitItem == id) {
			exitApp();
		} else if (R.id.browserItem == id) {
			// switches between the book and the browser
			boolean browsing = activity.findViewById(R.id.webPage).getVisibility() == View.VISIBLE;
			// The web page and the text are swapped together so exactly one of them is visible.
			activity.findViewById(R.id.webPage).setVisibility(browsing ? View.GONE : View.VISIBLE);
			activity.findViewById(R.id.textContainer).setVisibility(browsing ? View.VISIBLE : View.GONE);
		} else if (R.id.addToSpeakListItem == id) {
			webWidget.addCurrentPageToSpeakList();
		} else if (R.id.saveAsTextItem == id) {
			webWidget.saveCurrentPageAsText();
		} else {
			// Items not handled here go to the base controller; returning true marks the item
			// consumed.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * 105: the browser's bookmarks page; the bookmark chosen there loads in the browser.
	 */
	@Override
	protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or another request code falls through to the base class.
		if (105 == requestCode && resultCode == Activity.RESULT_OK) {
			webWidget.loadUrl(data.getStringExtra("url"));
			return true;
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

	public BrowserSettings getBrowserSettings() {
		// A new object each call, built from the current home page setting.
		return new BrowserSettings(getSettings().getWebHomePage(), null);
	}

	/**
	 * Opens the bookmarks page with the current page, which it can add.
	 */
	public void showBookmarks() {
		Intent intent = new Intent(activity, BrowserBookmarksPage.class);
		intent.putExtra("title", webWidget.getTitle());
		intent.putExtra("url", webWidget.getWebView().getUrl());
		// 105 must match the code checked in onActivityResult.
		activity.startActivityForResult(intent, 105);
	}

	public List getSpeakList() {
		return speakList;
	}

	@Override
	protected boolean onContextItemSelected(MenuItem item) {
		// Context menu items share ids and handling with the options menu.
		return onOptionsItemSelected(item);
	}

	/**
	 * Nothing left to do: onCreate has bound the views and opened the book.
	 */
	@Override
	public void onInitialized() {
	}
}
