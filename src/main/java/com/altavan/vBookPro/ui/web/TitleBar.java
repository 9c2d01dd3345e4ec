/*
 * Inflates the title bar layout, with its URL field, favicon, progress bar, stop button and
 * bookmark button. It wires the URL field, the stop button and the bookmark button to listeners
 * that call back through the browser field. During loading, setProgress shows the progress bar and
 * the stop button, and hides them again once progress reaches the bar's maximum. setFavicon draws
 * the site icon inside a framed background, and setTitle and refreshUrl update the text field.
 */
package com.altavan.vBookPro.ui.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.altavan.common.web.WebBrowser;
import com.altavan.vBookPro.R;

public class TitleBar extends LinearLayout {

	private Drawable defaultFavicon;
	private Drawable titleBackgroundDrawable;

	private View titleBackground;

	EditText urlField;
	private ImageButton stopButton;
	private ImageView favicon;
	private ImageButton bookmarkButton;
	private int paddingLeft;
	private int paddingRight;
	private boolean inProgress;
	private ProgressBar progressBar;
	/**
	 * Shared with the listeners, which use it to reach the current web view and context.
	 */
	WebBrowser browser;
	private static int instanceCount = 1;

	public TitleBar(Context context, WebBrowser browser) {
		super(context, null);
		this.browser = browser;

		final LayoutInflater factory = LayoutInflater.from(context);
		final View main = factory.inflate(R.layout.title_bar, this);
		urlField = (EditText) main.findViewById(R.id.title);
		urlField.setCompoundDrawablePadding(5);
		titleBackground = main.findViewById(R.id.title_bg);
		favicon = (ImageView) main.findViewById(R.id.favicon);
		stopButton = (ImageButton) main.findViewById(R.id.stop);
		bookmarkButton = (ImageButton) main.findViewById(R.id.bookmarkButton);
		progressBar = (ProgressBar) main.findViewById(R.id.progress_horizontal);
		defaultFavicon = context.getResources().getDrawable(
				R.drawable.web_favicon);
		// Saved here so setProgress can restore the original background once loading ends.
		titleBackgroundDrawable = titleBackground.getBackground();
		urlField.setOnEditorActionListener(new UrlEditorActionListener(this));
		stopButton.setOnClickListener(new StopClickListener(this));
		bookmarkButton.setOnClickListener(new TitleBookmarkClickListener(this));
	}

	final void loadEnteredUrl() {
		String url = urlField.getText().toString().trim();
		if (url != null && url.length() > 0) {
			String searchUrl = url;
			if (!url.contains("://")) {
				searchUrl = "http://" + searchUrl;
			}
			WebView child = browser.getWebView();
			child.loadUrl(searchUrl);
		}
	}

	void refreshUrl() {
		WebView child = browser.getWebView();
		// Shows the web view's current URL in the field, replacing any text typed there.
		urlField.setText(child.getUrl());
	}

	void setProgress(int newProgress) {
		// A value at or above the bar's maximum counts as finished: the bookmark button replaces
		// the stop button and the background is restored.
		if (newProgress >= progressBar.getMax()) {
			urlField.setCompoundDrawables(null, null, null, null);
			progressBar.setVisibility(INVISIBLE);
			bookmarkButton.setVisibility(VISIBLE);
			stopButton.setVisibility(GONE);
			titleBackground.setBackgroundDrawable(titleBackgroundDrawable);
			titleBackground.setPadding(paddingLeft, 0, paddingRight, 0);
			inProgress = false;
		} else {
			// While loading, the stop button replaces the bookmark button.
			progressBar.setVisibility(VISIBLE);
			progressBar.setProgress(newProgress);
			stopButton.setVisibility(VISIBLE);
			bookmarkButton.setVisibility(GONE);

		}
	}

	void setFavicon(Bitmap icon) {
		// Three layers are drawn: a black base, a white layer inset by 1 pixel, and the icon inset
		// by 2. This gives a 1-pixel black frame and a 1-pixel white ring.
		PaintDrawable sameSize = new PaintDrawable(Color.BLACK);

		PaintDrawable faviconBackground = new PaintDrawable(Color.WHITE);
		Drawable[] array = new Drawable[3];
		array[0] = sameSize;
		array[1] = faviconBackground;
		if (icon == null) {
			// A null bitmap shows the default favicon drawable instead.
			array[2] = defaultFavicon;
		} else {
			array[2] = new BitmapDrawable(icon);
		}
		LayerDrawable d = new LayerDrawable(array);

		d.setLayerInset(1, 1, 1, 1, 1);
		d.setLayerInset(2, 2, 2, 2, 2);
		favicon.setImageDrawable(d);
	}

	void setTitle(String urlString) {
		// A null URL shows the loading text instead of an empty field.
		if (urlString == null) {
			urlField.setText(R.string.title_bar_loading);
		} else {
			urlField.setText(urlString);
		}

	}
}
