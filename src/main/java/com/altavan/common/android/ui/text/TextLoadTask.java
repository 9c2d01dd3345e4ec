/*
 * Reads one TextRange from the view's TextSource on a background thread and hands the text to the
 * view's loadText on the main thread, under ProgressTask's delayed dialog. The first load also
 * fetches and caches the source length, which later range checks use.
 */
package com.altavan.common.android.ui.text;

import android.util.Log;

import com.altavan.common.android.ui.ProgressTask;

class TextLoadTask extends ProgressTask {
    private Runnable callback;
    private ScrollAlignment alignment;
    private int scrollTarget;
    private TextRange range;
    final BufferedTextView view;

    public TextLoadTask(BufferedTextView view, TextRange range, int scrollTarget, ScrollAlignment alignment, Runnable callback) {
        super(view.getContext(), view.handler);
        this.view = view;
        this.range = range;
        this.scrollTarget = scrollTarget;
        this.alignment = alignment;
        this.callback = callback;
    }

    /**
     * super.onPostExecute closes the progress dialog before the new text is laid out.
     */
    protected void onTextLoaded(String text) {
        super.onPostExecute(text);
        // runs on the main thread
        view.loadText(text, range.start, scrollTarget, alignment, callback);
    }

    /**
     * Lets the progress listener of this package publish progress.
     */
    void publishLoadProgress(Integer... values) {
        publishProgress(values);
    }

    protected String readText(Integer... parameters) {
        if (view.sourceLength == -1) {
            view.source.setProgressListener(new ProgressListenerAdapter(this));
            view.sourceLength = view.source.getLength();
        }
        if (range.start < 0 || range.length <= 0 || range.start >= view.sourceLength) {
            Log.e("BufferedTextView", "Invalid loading request: offset=" + range.start + ", length=" + range.length);
        }
        // Clamps at the source end, trimming the same TextRange object the view holds as
        // pendingRange. A logged invalid start still gets here; at or past the end it leaves a
        // length of 0 or less and an empty result.
        if (range.start + range.length > view.sourceLength)
            range.length = view.sourceLength - range.start;

        return range.length > 0 ? view.source.readText(range.start, range.length) : "";
    }

    @Override
    protected Object doInBackground(Object... parameters) {
        return readText((Integer[]) parameters);
    }

    @Override
    protected void onPostExecute(Object text) {
        onTextLoaded((String) text);
    }
}
