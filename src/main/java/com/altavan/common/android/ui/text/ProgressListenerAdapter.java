/*
 * Passes a TextSource's loading progress to a TextLoadTask, but only once its delayed dialog is
 * showing; earlier reports are dropped.
 */
package com.altavan.common.android.ui.text;

import com.altavan.common.android.ui.ProgressListener;

/**
 * Uses task progress listener.
 */
class ProgressListenerAdapter implements ProgressListener {
    final TextLoadTask task;

    ProgressListenerAdapter(TextLoadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int progress) {
        if (task.getDialog() != null) {
            task.publishLoadProgress(new Integer[]{progress});
        }
    }
}
