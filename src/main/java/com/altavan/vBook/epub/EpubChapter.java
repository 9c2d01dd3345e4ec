/*
 * One chapter of an EpubBook. It holds raw HTML, or reads it from the book's zip, and turns it
 * into plain content when a progress listener is set.
 */
package com.altavan.vBook.epub;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.vBook.document.SizedDocument;
import com.altavan.vBook.html.HtmlUtils;

class EpubChapter extends SizedDocument {

	final EpubBook owner;
    private String href;
    private String html;

    EpubChapter(EpubBook book, int index, String title, String html, String href) {
        super(index, title, null);
        this.owner = book;
        this.html = html;
        this.href = href;
    }

    @Override
    public void setProgressListener(ProgressListener listener) {
        if (html == null) {
            // With no HTML held, reads the entry at the book's basePath plus href; a failed read
            // leaves html null and content unchanged.
            html = EpubParser.readEntry(owner.file, owner.basePath + href);
        }

        if (html != null && html.length() > 0) {
            content = HtmlUtils.toPlainText(html);
            // The HTML is dropped after conversion, so a later call reads the entry from the zip
            // again.
            html = null;
        }
    }
}
