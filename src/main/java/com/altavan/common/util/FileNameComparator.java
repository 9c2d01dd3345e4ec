/*
 * Orders File objects by name with case-sensitive String.compareTo, so "B.txt" sorts before
 * "a.txt"; non-File arguments fail the cast.
 */
package com.altavan.common.util;

import java.io.File;
import java.util.Comparator;

/**************************************************
 * For Sorting File List Order by Name
 *  
 **************************************************/
class FileNameComparator implements Comparator {
	public int compareByName(File file0, File file1) {
		return file0.getName().compareTo(file1.getName());
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByName((File) o1, (File) o2);
	}
}
