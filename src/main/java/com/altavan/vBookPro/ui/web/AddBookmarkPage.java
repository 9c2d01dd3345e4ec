package com.altavan.vBookPro.ui.web;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;

import com.altavan.vBookPro.R;

import java.io.IOException;

/**
 * Adds a bookmark: the title and address of the current page (the "title" and "url" extras),
 * both editable.
 */
public class AddBookmarkPage extends Activity {
	private EditText titleField;
	private EditText urlField;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.add_bookmark);
		setContentView(R.layout.add_bookmark);
		titleField = (EditText) findViewById(R.id.bookmarkTitle);
		urlField = (EditText) findViewById(R.id.bookmarkUrl);
		titleField.setText(getIntent().getStringExtra("title"));
		urlField.setText(getIntent().getStringExtra("url"));
		findViewById(R.id.saveBookmark).setOnClickListener(new SaveBookmarkClickListener(this));
		findViewById(R.id.cancelBookmark).setOnClickListener(new CancelBookmarkClickListener(this));
		// Made before onCreate returns, so saveBookmark, run from a click, always finds it.
		handler = new BookmarkResultHandler(this);
	}

	/**
	 * An empty title or address is not saved. Reports the result as message 100, arg1 1 when
	 * saved.
	 */
	boolean saveBookmark() {
		// Trimmed, so a field of only spaces counts as empty and nothing is saved.
		String title = titleField.getText().toString().trim();
		String url = urlField.getText().toString().trim();
		boolean saved = false;
		if (title.length() > 0 && url.length() > 0) {
			// Loaded fresh from the file, so bookmarks saved since the page opened are kept.
			WebBookmarks bookmarks = WebBookmarks.load(this);
			// The address stored is the normalized form, not the text as typed.
			bookmarks.add(new WebBookmarks.Entry(title, WebWidget.normalizeUrl(url)));
			try {
				bookmarks.save(this);
				saved = true;
			} catch (IOException e) {
				Log.e("AddBookmarkPage", "save", e);
			}
		}
		// Sent whether or not the save worked; arg1 tells which.
		Message msg = handler.obtainMessage(100);
		msg.arg1 = saved ? 1 : 0;
		handler.sendMessage(msg);
		return saved;
	}
}
