/*
 * Lists the reading color themes. Each pairs text, highlight and background color resource ids
 * with a style resource id. SettingsManager stores a theme by its constant name and maps unknown
 * names back to DAY_MODE, so renaming a constant loses saved choices.
 */
package com.altavan.vBook.settings;

import com.altavan.vBookPro.R;

public enum Theme {

    DAY_MODE(android.R.color.black, R.color.day_highlight, android.R.color.background_light, R.color.day_style), NIGHT_MODE(android.R.color.white, android.R.color.black, android.R.color.black,
            R.color.night_style),
    GREEN(android.R.color.black, R.color.green, R.color.green, R.color.day_style),
    YELLOW(android.R.color.black, R.color.yellow, R.color.yellow, R.color.day_style),
    BLUE(android.R.color.black, R.color.blue, R.color.blue, R.color.day_style),
    CYAN(android.R.color.black, R.color.cyan, R.color.cyan, R.color.day_style),
    PURPLE(android.R.color.black, R.color.purple, R.color.purple, R.color.day_style),
    WHEAT(android.R.color.black, R.color.wheat, R.color.wheat, R.color.day_style),
	CUSTOM_MODE(android.R.color.black, R.color.day_highlight, android.R.color.background_light, R.color.day_style);

	private int highlightColor;
	private int backgroundColor;
	private int textColor;
	private int styleRes;
	
	/**
	 * Parameters come in the order text, highlight, background, style, unlike the field order. For
	 * example, NIGHT_MODE is white text on a black background with a black highlight.
	 */
	private Theme(int textColor, int highlightColor, int backgroundColor, int styleRes) {
		this.highlightColor = highlightColor;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
		this.styleRes = styleRes;
	}

	public int getHighlightColor() {
		return highlightColor;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public int getStyleRes() {
		return styleRes;
	}
}
