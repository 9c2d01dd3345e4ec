/*
 * Presents one HTML file as a single-page document that is also its own text source:
 * restoreBookmark reads the file and turns it into plain text, which getLength and readText then
 * work on.
 */
package com.altavan.vBook.html;

import android.util.Log;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.common.util.FileUtils;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.document.Document;

import java.io.File;

public class HtmlTextProvider implements TextSource, Document {
	private File file;
	private String text;
	private static String tag = "HTMLTextProvider";
	
	public HtmlTextProvider(File file) {
		this.file = file;
	}
	
	/**
	 * With only one page, a page-relative offset is already the document offset.
	 */
	@Override
	public int resolvePage(int pageNum, int pageOffset) {
		return pageOffset;
	}

	@Override
	public TextSource getPage(int pageNum) {
		return this;
	}

	@Override
	public String getTitle() {
		return file.getName();
	}

	@Override
	public void setProgressListener(ProgressListener pl) {
	}

	@Override
	public void restoreBookmark(Bookmark bookmark, ProgressListener pl) {
		// On any failure the error is logged and text keeps its earlier value, null before the
		// first load, so getLength reports 0.
		try {
			String html = FileUtils.readFileText(file);
			text = HtmlUtils.toPlainText(html);
		} catch (Exception e) {
			Log.e(tag, "Failed to parse HTML", e);
		}
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public String readText(int start, int length) {
		return text.substring(start, start+length);
	}

	@Override
	public int getLength() {
		return text !=null ? text.length() : 0;
	}

	@Override
	public int getPageSpan() {
		return 1;
	}

}
