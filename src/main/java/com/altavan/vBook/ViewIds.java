package com.altavan.vBook;

import com.altavan.vBookPro.R;

/** The view and menu item ids the screens look up. */
public final class ViewIds {
	public static final int contentView = R.id.contentView;
	public static final int titleView = R.id.titleView;
	public static final int textContainer = R.id.textContainer;
	public static final int statusBar = R.id.statusBar;
	public static final int clockText = R.id.clockText;
	public static final int percentStatusText = R.id.percentStatusText;
	public static final int remainText = R.id.remainText;
	public static final int messageText = R.id.messageText;

	public static final int percentBar = R.id.percentBar;
	public static final int percentText = R.id.percentText;
	public static final int previousChapterButton = R.id.previousChapterButton;
	public static final int nextChapterButton = R.id.nextChapterButton;
	public static final int startButton = R.id.startButton;
	public static final int endButton = R.id.endButton;
	public static final int okButton = R.id.okButton;
	public static final int cancelButton = R.id.cancelButton;
	public static final int timeOutBar = R.id.timeOutBar;
	public static final int chapter_list = R.id.chapter_list;
	public static final int chapter_title = R.id.chapter_title;
	public static final int fileIcon = R.id.fileIcon;
	public static final int fileName = R.id.fileName;
	public static final int fileDetails = R.id.fileDetails;
	public static final int titleText = R.id.titleText;
	public static final int seekBar = R.id.seekBar;
	public static final int seekBarTitle = R.id.seekBarTitle;
	public static final int seekBarMin = R.id.seekBarMin;
	public static final int seekBarMax = R.id.seekBarMax;
	public static final int seekBarValue = R.id.seekBarValue;

	public static final int readFromPageItem = R.id.readFromPageItem;
	public static final int voiceSyncItem = R.id.voiceSyncItem;
	public static final int openFileItem = R.id.openFileItem;
	public static final int historyItem = R.id.historyItem;
	public static final int chapterItem = R.id.chapterItem;
	public static final int percentItem = R.id.percentItem;
	public static final int sleepTimerItem = R.id.sleepTimerItem;
	public static final int settingsItem = R.id.settingsItem;
	public static final int clearPlaylistItem = R.id.clearPlaylistItem;
	public static final int removeEntryItem = R.id.removeEntryItem;
	public static final int exitItem = R.id.exitItem;

	private ViewIds() {
	}
}
