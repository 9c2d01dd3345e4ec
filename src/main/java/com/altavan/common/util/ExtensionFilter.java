/*
 * Accepts regular files whose names end, ignoring case, with a listed extension; directories pass
 * unless excluded, and any other entry is rejected.
 */
package com.altavan.common.util;

import java.io.File;
import java.io.FileFilter;

public class ExtensionFilter implements FileFilter {
	private String[] extensions;
	private boolean excludeDirectories;
	
	public ExtensionFilter(String[] extensions, boolean exludeDirectories) {
		this.extensions = extensions;
		this.excludeDirectories = exludeDirectories;
	}

	@Override
	public boolean accept(File file) {
		boolean accepted = false;
		if (file.isDirectory()) {
			accepted = !excludeDirectories;
		} else if (file.isFile()) {
			String filename = file.getName();
			// An empty extensions array rejects every regular file.
			for (String extension : extensions) {
				if (filename.toUpperCase().endsWith(extension.toUpperCase())) {
					accepted = true;
					break;
				}
			}
		}
		return accepted;
	}
}
