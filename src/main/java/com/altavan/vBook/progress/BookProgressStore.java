package com.altavan.vBook.progress;

import android.app.Activity;
import android.os.Handler;

import com.altavan.vBook.Bookmark;
import com.altavan.vBook.andriod.ui.ReaderController;
import com.altavan.vBook.bookmark.BookEntry;
import com.altavan.vBook.settings.SettingsManager;

/**
 * Keeps the reading progress between the reader and the history in Config: each save puts the
 * reader's position at the head of the history and writes config.xml.
 */
public class BookProgressStore {

	private ReaderController reader;
	private SettingsManager settings;

	public BookProgressStore(Activity activity, ReaderController reader, SettingsManager settings, Handler handler) {
		this.reader = reader;
		this.settings = settings;
	}

	/**
	 * Attaches the reader whose progress is saved.
	 */
	public void setReader(ReaderController reader) {
		this.reader = reader;
	}

	/**
	 * The position to open an entry at: its own bookmark, else the history's bookmark of its file,
	 * else null (the start).
	 */
	public Bookmark resolveBook(BookEntry item) {
		Bookmark bookmark = item.getBookmark();
		if (bookmark == null && item.hasFile()) {
			// The history is searched by the file's absolute path.
			bookmark = settings.getConfig().findBookmark(item.getFile().getAbsolutePath());
		}
		return bookmark;
	}

	/**
	 * Saves the reader's position; nothing happens while no file is open.
	 */
	public void save() {
		// With no reader attached, or no progress to build, nothing is written.
		Bookmark progress = reader != null ? reader.buildProgress() : null;
		if (progress != null) {
			// addHistory before saveConfig, so the written file already has this position at the
			// head.
			settings.getConfig().addHistory(progress);
			settings.saveConfig();
		}
	}

	/**
	 * The book read last, or null on an empty history.
	 */
	public Bookmark currentBook() {
		return settings.getConfig().getLatestBookmark();
	}

	/**
	 * Nothing to reload: positions are read from the history whenever a book opens.
	 */
	public void onResume() {
	}

	public void onPositionChanged() {
		// Every position change writes config.xml.
		save();
	}
}
