package com.altavan.vBook.document;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBook.Bookmark;

import java.io.File;

/**
 * An opened book: one or more pages (chapters), each a TextSource.
 */
public interface Document {

	/**
	 * The position in the whole book of an offset within a page.
	 */
	int resolvePage(int pageNum, int pageOffset);

	/**
	 * A SizedDocument returns itself for any page number.
	 */
	TextSource getPage(int pageNum);

	String getTitle();

	/**
	 * Loads the book, using what the bookmark remembers (e.g. the encoding); may be slow.
	 */
	void restoreBookmark(Bookmark bookmark, ProgressListener listener);

	/**
	 * Null for a document that has no file behind it.
	 */
	File getFile();

	int getLength();

	/**
	 * The number of pages; a single in-memory page gives 1.
	 */
	int getPageSpan();
}
