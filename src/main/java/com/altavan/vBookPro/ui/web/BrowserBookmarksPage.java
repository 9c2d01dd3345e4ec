package com.altavan.vBookPro.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altavan.vBookPro.R;

import java.io.IOException;

/**
 * The browser's bookmarks: the current page (given as "title" and "url" extras) can be added; a
 * chosen bookmark goes back as the "url" result for the browser to load; a long press removes
 * one after asking.
 */
public class BrowserBookmarksPage extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	ListView bookmarkList;
	/** No history list is shown; it stays null. */
	ListView historyList;
	ArrayAdapter adapter;
	private WebBookmarks bookmarks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.bookmarks);
		setContentView(R.layout.bookmarks_page);
		bookmarkList = (ListView) findViewById(R.id.bookmarkList);
		bookmarkList.setOnItemClickListener(this);
		bookmarkList.setOnItemLongClickListener(this);
		findViewById(R.id.addBookmark).setOnClickListener(this);
	}

	/**
	 * Reads the bookmarks again, so one just added shows.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bookmarks = WebBookmarks.load(this);
		// A new adapter over the list just loaded, so row positions are indexes into bookmarks.
		adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, bookmarks);
		bookmarkList.setAdapter(adapter);
	}

	public void onClick(View v) {
		Intent intent = new Intent(this, AddBookmarkPage.class);
		// Passes on this page's "title" and "url" extras, which AddBookmarkPage puts in its
		// fields.
		intent.putExtras(getIntent());
		startActivity(intent);
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list has no header rows, so position indexes bookmarks directly.
		WebBookmarks.Entry entry = (WebBookmarks.Entry) bookmarks.get(position);
		setResult(RESULT_OK, new Intent().putExtra("url", entry.url));
		finish();
	}

	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		// The position is fixed when the dialog opens; the list is reloaded only in onResume.
		new AlertDialog.Builder(this).setTitle(bookmarks.get(position).toString())
				.setMessage(R.string.remove_bookmark)
				.setPositiveButton(R.string.ok, new RemoveBookmarkListener(this, position))
				.setNegativeButton(R.string.cancel, null).show();
		return true;
	}

	void removeBookmark(int position) {
		// The row goes from the screen even when the save fails; that error is only logged.
		bookmarks.remove(position);
		try {
			bookmarks.save(this);
		} catch (IOException e) {
			Log.e("BrowserBookmarksPage", "remove", e);
		}
		adapter.notifyDataSetChanged();
	}
}
