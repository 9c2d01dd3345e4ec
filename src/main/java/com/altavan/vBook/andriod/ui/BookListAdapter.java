/*
 * Feeds a list of Bookmark objects to a list widget, one row per entry showing a title and a
 * reading percentage. The constructor swaps a null list for an empty one so the other methods can
 * read items directly. getView reuses a recycled row or inflates a new one, then derives both
 * texts from the bookmark.
 */
package com.altavan.vBook.andriod.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavan.vBook.Bookmark;
import com.altavan.vBookPro.R;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends BaseAdapter {
	
	private List items;
	private LayoutInflater inflater;

	public BookListAdapter(Context context, List items) {
		// A null list becomes an empty one, so getCount returns 0 rather than failing.
		this.items = items == null ? new ArrayList() : items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public List getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		int i = 0;
		if ( items != null ) {
			i += items.size();
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		if ( position >= 0 ) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if ( view == null ) {
			view = inflater.inflate(R.layout.list_item, parent, false);
		}
		TextView titleText = (TextView) view.findViewById(R.id.titleText);
		TextView percentText = (TextView) view.findViewById(R.id.percentText);
        Bookmark item = (Bookmark) items.get(position);
        
        // Title trace: "/sdcard/books/tale.txt" becomes "tale.txt" after the last slash, then
        // "tale" once the last ".txt" is cut off. A path ending in a slash keeps its whole text at
        // the first step.
        String title = item.getFilePath();
        int slash = title.lastIndexOf('/');
        if ( slash >= 0 && slash < title.length() - 1 ) {
        	title = title.substring(slash + 1);
        }
        slash = title.lastIndexOf(".txt");
        if ( slash >= 0 ) {
        	title = title.substring(0, slash);
        }
        // A non-null bookmark name replaces the title derived from the path.
        if ( item.getName() != null ) {
        	title = item.getName();
        }
        
		// A value of -1 means no percentage, which leaves the text blank. For example, position
		// 2500 of 10000 bytes gives 25, and a position past the file size is capped at 100.
		int percent = -1;
        if ( item.getPosition() >= 0 && item.getFileSize() > 0 ) {
        	percent = (int) (item.getPosition() * 100D / item.getFileSize());
        }
        if ( percent > 100 ) {
        	percent = 100;
        }
        
        titleText.setText(title);
        if ( percent != -1 ) {
	        percentText.setText(percent + "%");
        } else {
        	percentText.setText("");
        }
		return view;
	}

}
