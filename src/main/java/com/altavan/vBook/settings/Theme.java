package com.altavan.vBook.settings;

import com.altavan.vBook.ColorResources;
import com.altavan.vBook.StyleResources;

/**
 * Each theme carries text, highlight and background colour ids and a style resource, in that
 * constructor order.
 */
public enum Theme {

    /**
     * Constructor order is text, highlight, background, style; NIGHT_MODE uses black for both
     * highlight and background.
     */
    DAY_MODE(android.R.color.black, ColorResources.dayHighlight, android.R.color.background_light, StyleResources.dayStyle), NIGHT_MODE(android.R.color.white, android.R.color.black, android.R.color.black,
            StyleResources.nightStyle),
    /**
     * The colour themes reuse one resource for highlight and background and share the day style.
     */
    GREEN(android.R.color.black, StyleResources.green, StyleResources.green, StyleResources.dayStyle),
    YELLOW(android.R.color.black, StyleResources.yellow, StyleResources.yellow, StyleResources.dayStyle),
    BLUE(android.R.color.black, StyleResources.blue, StyleResources.blue, StyleResources.dayStyle),
    CYAN(android.R.color.black, StyleResources.cyan, StyleResources.cyan, StyleResources.dayStyle),
    PURPLE(android.R.color.black, StyleResources.purple, StyleResources.purple, StyleResources.dayStyle),
    WHEAT(android.R.color.black, StyleResources.wheat, StyleResources.wheat, StyleResources.dayStyle),
	/**
	 * CUSTOM_MODE uses the same values as DAY_MODE.
	 */
	CUSTOM_MODE(android.R.color.black, ColorResources.dayHighlight, android.R.color.background_light, StyleResources.dayStyle);

	private int highlightColor;
	private int backgroundColor;
	private int textColor;
	private int styleRes;
	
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
