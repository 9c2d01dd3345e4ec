package com.altavan.vBook;

import com.altavan.vBookPro.R;

/** The strings the screens read in code. */
public final class ResIds {
	public static final int parentDirectory = R.string.parent_directory;
	public static final int percentTitle = R.string.percent_title;
	public static final int timeOutTitle = R.string.time_out_title;
	public static final int minutes = R.string.minutes;

	private ResIds() {
	}
}
