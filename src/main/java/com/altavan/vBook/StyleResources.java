package com.altavan.vBook;

import com.altavan.vBookPro.R;

/** The theme colours: the text highlight of the day and night styles and the colour themes' backgrounds. */
public final class StyleResources {
	public static final int dayStyle = R.color.day_style;
	public static final int nightStyle = R.color.night_style;
	public static final int green = R.color.green;
	public static final int yellow = R.color.yellow;
	public static final int blue = R.color.blue;
	public static final int cyan = R.color.cyan;
	public static final int purple = R.color.purple;
	public static final int wheat = R.color.wheat;

	private StyleResources() {
	}
}
