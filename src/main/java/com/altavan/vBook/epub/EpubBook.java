/*
 * Document backed by an EPUB file whose chapters are built only when restoreBookmark runs. That
 * call parses the package without reading chapter bodies, creates one EpubChapter per spine text
 * item in order, and adds up any content lengths already present. Before that call, or after a
 * failed parse, the book has no pages and a null title.
 */
package com.altavan.vBook.epub;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.document.Document;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EpubBook implements Document {

	File file;
	private String title;
	private int textLength = -1;
	private ArrayList chapters = new ArrayList();
	String basePath;

	public EpubBook(File file) {
		super();
		this.file = file;
	}

	@Override
	public int resolvePage(int pageNum, int pageOffset) {
		// Pages are whole chapters, so the offset inside a page leaves the page index unchanged.
		return pageNum;
	}

	@Override
	public TextSource getPage(int index) {
		// Out-of-range indexes, negatives included, give null instead of throwing.
		return index >= 0 && index < chapters.size() ? (TextSource) chapters.get(index) : null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void restoreBookmark(Bookmark bookmark, ProgressListener listener) {

		OpfPackage pkg = null;
		// false skips reading chapter bodies here; each EpubChapter reads its own entry later.
		EpubParser parser = new EpubParser(file, false);

		try {
			pkg = parser.parse();
		} catch (Exception e) {
			// a failed parse leaves the book without chapters
		}

		// Reset to 0 even when the parse failed; only non-null content adds to it.
		textLength = 0;
		if (pkg != null) {
			title = pkg.getMetadata().getTitle();
			basePath = pkg.getBasePath();

			List pages = pkg.getTextItems();

			chapters = new ArrayList<TextSource>(pages.size());

			int i = 0;
			for (Object obj : pages) {
				ManifestItem item = (ManifestItem) obj;
				String content = item.getContent();

				// The chapter index is its position in the spine list, and its title is the
				// manifest item's ref type.
				EpubChapter chapter = new EpubChapter(this, i++, item.getRefType(), content, item.getHref());
				chapters.add(chapter);
				if (content != null) {
					textLength += content.length();
				}
			}
		}

		// Reports 100 once, whether or not the parse succeeded.
		listener.onProgress(100);
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public int getLength() {
		return chapters.size();
	}

	@Override
	public int getPageSpan() {
		return chapters.size();
	}
}
