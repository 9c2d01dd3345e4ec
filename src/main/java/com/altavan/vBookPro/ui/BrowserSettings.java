package com.altavan.vBookPro.ui;

import android.graphics.Bitmap;

/**
 * What the browser takes from the settings: the home page, and the favicon it starts with (null
 * for the default one).
 */
public class BrowserSettings {
	private final String homePage;
	private final Bitmap favicon;

	/**
	 * Both are kept as given; favicon may be null, meaning the default icon.
	 */
	public BrowserSettings(String homePage, Bitmap favicon) {
		this.homePage = homePage;
		this.favicon = favicon;
	}

	public String getHomePage() {
		return homePage;
	}

	public Bitmap getFavicon() {
		return favicon;
	}
}
