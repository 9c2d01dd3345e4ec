package com.altavan.common.android.ui;

import java.io.File;
import java.util.Comparator;

/**
 * Compares files by their names.
 */
class FileNameComparator implements Comparator {
    final FileBrowser browser;

    FileNameComparator(FileBrowser browser) {
        this.browser = browser;
    }

    /**
     * Case-sensitive lexical order of the names only; parent paths are ignored.
     */
    public int compareNames(File fl1, File fl2) {
        return fl1.getName().compareTo(fl2.getName());
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Both arguments must be File, or the cast throws ClassCastException.
        File fl1 = (File) obj1;
        File fl2 = (File) obj2;
        return compareNames(fl1, fl2);
    }
}
