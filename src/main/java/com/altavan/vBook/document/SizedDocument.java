package com.altavan.vBook.document;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBook.Bookmark;

import java.io.File;

/**
 * A single page of text held in memory: a chapter of a book, or a text with no file.
 */
public class SizedDocument implements TextSource, Document {
	private int index;
	private String title;
	protected String content;

	public SizedDocument(int index, String title, String content) {
		this.index = index;
		this.title = title;
		this.content = content;
	}

	@Override
	public String readText(int start, int length) {
		// start and start + length must lie within 0..getLength(), or substring throws.
		return content.substring(start, start + length);
	}

	@Override
	public int getLength() {
		// A null content counts as an empty page.
		return content != null ? content.length() : 0;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setProgressListener(ProgressListener listener) {
	}

	@Override
	public int resolvePage(int pageNum, int pageOffset) {
		// There is only one page, so an offset in it is already the book position.
		return pageOffset;
	}

	@Override
	public TextSource getPage(int pageNum) {
		// Every page number gives this same page.
		return this;
	}

	/**
	 * Nothing to load; the text is already in memory.
	 */
	@Override
	public void restoreBookmark(Bookmark bookmark, ProgressListener listener) {
	}

	@Override
	public File getFile() {
		return null;
	}

	@Override
	public int getPageSpan() {
		return 1;
	}
}
