/*
 * Orders File objects by name with String.compareTo, so the comparison is case-sensitive and
 * ignores the directory; a non-File argument fails the cast in compare.
 */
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

    public int compareNames(File first, File second) {
        return first.getName().compareTo(second.getName());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareNames((File) first, (File) second);
    }
}
