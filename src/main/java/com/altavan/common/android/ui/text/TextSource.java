package com.altavan.common.android.ui.text;

import com.altavan.common.android.ui.ProgressListener;

/**
 * TextSource provides access to the text shown by this library.
 */
public interface TextSource {

    /**
     * Offsets are absolute in the source; called from a background thread.
     */
    String readText(int startOffset, int size);

    int getLength();

    String getTitle();

    /**
     * Set before the first getLength call so that a slow length computation can report progress.
     */
    void setProgressListener(ProgressListener progressListener);

}
