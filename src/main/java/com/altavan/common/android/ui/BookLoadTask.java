/*
 * Restores a bookmark in a Document on a background thread under ProgressTask's delayed dialog,
 * then returns the page of the bookmarked chapter, or of chapter 0 for a null bookmark. execute
 * must receive a Bookmark array with at least one element.
 */
package com.altavan.common.android.ui;

import android.app.Activity;
import android.os.Handler;

import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.document.Document;

/**
 * Loads book asynchronously.
 */
public class BookLoadTask extends ProgressTask {
    private Document loader;

    public BookLoadTask(Document loader, Activity context, Handler handler) {
        super(context, handler);
        this.loader = loader;
    }

    protected TextSource loadBook(Bookmark... parameters) {
        Bookmark bookmark = parameters[0];
        loader.restoreBookmark(bookmark, new ProgressListenerAdapter(this));
        // Progress 100 closes the dialog if it is showing.
        reportProgress(100);
        int chapter = 0;
        if (bookmark != null) {
            chapter = bookmark.getChapter();
        }
        return loader.getPage(chapter);
    }

    @Override
    protected Object doInBackground(Object... parameters) {
        return loadBook((Bookmark[]) parameters);
    }
}
