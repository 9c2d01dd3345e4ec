/*
 * Holds an icon view, name and details text views, and a FileBrowser reference, with no behavior.
 */
package com.altavan.common.android.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds view of file/folder.
 */
class FileViewHolder {
    ImageView icon;
    TextView name;
    TextView details;
    final FileBrowser browser;

    FileViewHolder(FileBrowser browser) {
        this.browser = browser;
    }
}
