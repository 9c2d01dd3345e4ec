package com.altavan.common.android.ui;

/**
 * Callback that receives progress as a single int value.
 */
public interface ProgressListener {

    /**
     * @param progress the current progress
     */
    public abstract void onProgress(int progress);

}
