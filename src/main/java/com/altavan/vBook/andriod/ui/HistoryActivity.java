package com.altavan.vBook.andriod.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.altavan.vBook.Bookmark;
import com.altavan.vBookPro.R;

import java.util.ArrayList;

/**
 * Lists the books read ("History" extra). Choosing one returns its path as "selectedItem";
 * removing one (long press) returns the changed list as "History".
 */
public class HistoryActivity extends ListActivity {

	private BookListAdapter adapter;
	private boolean changed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removals go through adapter.getItems(), so the rows shown and the list returned are
		// always the same list.
		adapter = new BookListAdapter(this, (ArrayList) getIntent().getSerializableExtra("History"));
		setListAdapter(adapter);
		registerForContextMenu(getListView());
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The pick also carries the history when it was changed, so an entry removed before
		// choosing stays removed.
		Intent data = resultData();
		data.putExtra("selectedItem", ((Bookmark) adapter.getItem(position)).getFilePath());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, R.string.remove_from_history, 0, R.string.remove_from_history);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		adapter.getItems().remove(position);
		adapter.notifyDataSetChanged();
		changed = true;
		// Set at each removal, so leaving with Back still returns the shortened history.
		setResult(RESULT_OK, resultData());
		return true;
	}

	private Intent resultData() {
		Intent data = new Intent();
		if (changed) {
			// Without a removal no "History" extra is sent, and the caller keeps the list it has.
			data.putExtra("History", new ArrayList(adapter.getItems()));
		}
		return data;
	}
}
