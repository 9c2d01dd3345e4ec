/*
 * List adapter that shows one row per page of a Document, labelled with that page's title. The row
 * at currentIndex is drawn in a text size 4 pixels larger than the others.
 */
package com.altavan.vBook.andriod.ui.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBookPro.R;
import com.altavan.vBook.document.Document;

public class ChapterAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private Document chapters;
	private int currentIndex;
	/**
	 * Base text size in pixels, read from the first row bound; -1 means not yet read.
	 */
	private int cachedTextSize = -1;

	public ChapterAdapter(Context context, Document chapters, int currentIndex) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.chapters = chapters;
		this.currentIndex = currentIndex;
	}

	@Override
	public int getCount() {
		return chapters.getPageSpan();
	}

	@Override
	public Object getItem(int position) {
		TextSource info = chapters.getPage(position);
		// A page that comes back null still gets a row, shown with an empty title.
		return info != null ? info.getTitle() : "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chapter_item, parent, false);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.chapter_title);
		// The base size is read only once because rows are recycled: a reused view may still carry
		// the enlarged size, and reading it again would make the size grow.
		if (cachedTextSize == -1) {
			cachedTextSize = (int) textView.getTextSize();
		}
		textView.setText((String) getItem(position));
		if (position == currentIndex) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedTextSize + 4);
		}
		else {
			// Resetting the size undoes any enlargement a recycled view carries from the current
			// row.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cachedTextSize);
		}

		return convertView;
	}
}
