package com.altavan.vBook;

import com.altavan.vBookPro.R;

/** The layouts of the screens, dialogs and list rows. */
public final class LayoutIds {
	public static final int main = R.layout.main;
	public static final int percentDialog = R.layout.percent_dialog;
	public static final int timeOutDialog = R.layout.time_out_dialog;
	public static final int chapter_dialog = R.layout.chapter_dialog;
	public static final int chapter_item = R.layout.chapter_item;
	public static final int fileRow = R.layout.file_row;
	public static final int listItemLayout = R.layout.list_item;

	private LayoutIds() {
	}
}
