/*
 * Exposes a UMD file as a multi-page document with one page per chapter. restoreBookmark parses
 * the whole file and rebuilds the chapter list, title and total length; resolvePage then maps a
 * chapter-relative offset onto the whole book by adding up the lengths of earlier chapters.
 */
package com.altavan.vBook.umd;

import android.util.Log;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.document.Document;
import com.altavan.vBook.document.SizedDocument;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UmdTextProvider implements Document {
	private File file;
	private ArrayList chapters;
	private int textLength;
	private String title;
	
	public UmdTextProvider(File file) {
		this.file = file;
		this.chapters = new ArrayList();
	}
	
	@Override
	public int resolvePage(int pageNum, int pageOffset) {
		// E.g. chapters of length 100 and 50, page 2, offset 10 gives 160; a page number out of
		// range returns the offset unchanged.
		int result = pageOffset;
		
		if (pageNum >= 0 && pageNum < chapters.size()) {
			int offset = 0;
			for (int i=0; i < pageNum; i++) {
				TextSource source = (TextSource)chapters.get(i);
				offset += source.getLength();
			}
			result += offset;
		}
		
		return result;
	}

	@Override
	public TextSource getPage(int pageNum) {
		return (chapters != null && pageNum >=0 && pageNum < chapters.size()) ? (TextSource)chapters.get(pageNum) : null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void restoreBookmark(Bookmark bookmark, ProgressListener pl) {
		UmdParser parser = new UmdParser();
		long startTime = System.currentTimeMillis();
		UmdBook book = null;
		// On a parse error the trace is printed and the earlier title and chapters stay as they
		// were.
		try {
			book = parser.parseFile(file, pl);
		} catch (IOException e) {
			e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		Log.i("UMDTextProvider","Parsing file took " + (endTime-startTime) + " ms");
		
		if (book != null) {
			UmdInfo info = book.getInfo();
			title = info.getTitle();
			if (title == null)
				title = "";
			// A non-empty book title gets the file name appended in parentheses; otherwise the
			// file name alone is used.
			if (title.length() > 0) {
				title += " (" + file.getName() + ")";
			} else {
				title = file.getName();
			}
			final int chapCount = book.getChapterCount();
			chapters = new ArrayList();
			textLength = 0;
			for (int i=0; i < chapCount; i++) {
				UmdChapter chapter = book.getChapter(i);
				String text = chapter.getContent() != null ? chapter.getContent() : "";
				if (text != null && text.length() > 0) {
					// Strip trailing line breaks
					int start = text.length() - 1;
					// Scans back to the last non-newline character and cuts after it, e.g.
					// "abc\n\n" becomes "abc".
					for (int n=start; n > 0; n--) {
						if (text.charAt(n) != '\n') {
							if (n > 0 && n < text.length() - 1) {
								text = text.substring(0, n + 1);
							}
							break;
						}
					}
				}
				chapters.add(new SizedDocument(i, chapter.getTitle(), text));
				textLength += text.length();
			}
			pl.onProgress(100);
		}
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public int getLength() {
		return textLength;
	}

	@Override
	public int getPageSpan() {
		return chapters.size();
	}
}
