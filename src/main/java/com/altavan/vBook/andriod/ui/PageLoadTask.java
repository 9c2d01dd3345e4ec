/*
 * Runs a background load for a book. When the base task finishes, it casts the result to a
 * TextSource. It then runs the base class's post-execute step and hands the source to the owning
 * ReaderController along with the flag fixed at construction.
 */
package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Handler;

import com.altavan.common.android.ui.BookLoadTask;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBook.document.Document;

/**
 * Loads a text source in the background and passes it to the reader controller.
 */
class PageLoadTask extends BookLoadTask {

    final ReaderController owner;
    /**
     * Passed unchanged to loadTextSource; nothing else here reads it.
     */
    private final boolean reuseCache;

    PageLoadTask(ReaderController owner, Document book, Activity activity, Handler handler, boolean reuseCache) {
        super(book, activity, handler);
        this.owner = owner;
        this.reuseCache = reuseCache;

    }

    protected void onResult(TextSource result) {
        // This calls BookLoadTask's onPostExecute, not the override below, so it does not recurse.
        super.onPostExecute(result);
        owner.loadTextSource(result, reuseCache);
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((TextSource) result);
    }

}
