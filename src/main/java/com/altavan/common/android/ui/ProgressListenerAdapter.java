/*
 * Forwards each progress callback unchanged to the wrapped BookLoadTask's updateProgress.
 */
package com.altavan.common.android.ui;

class ProgressListenerAdapter implements ProgressListener {
    /**
     * @param target task that receives the progress
     */
    ProgressListenerAdapter(BookLoadTask target) {
        this.target = target;
    }

    @Override
    public void onProgress(int progress) {
        target.updateProgress(progress);
    }

    final BookLoadTask target;
}
