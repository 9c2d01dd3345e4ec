package com.altavan.vBook.document;

import com.altavan.vBook.epub.EpubBook;
import com.altavan.vBook.file.FileBufferTextProvider;
import com.altavan.vBook.file.FileTextProvider;
import com.altavan.vBook.html.HtmlTextProvider;
import com.altavan.vBook.umd.UmdTextProvider;

import java.io.File;

/**
 * Picks the document class for a file by its extension.
 */
public class DocumentFactory {
	/**
	 * Text files above this many bytes are read a window at a time instead of whole.
	 */
	private static final long LARGE_FILE = 1024 * 1024;

	/**
	 * Null when the file is missing or its extension is not a book format.
	 */
	public static Document openDocument(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		// Matched on the lowercased name, so BOOK.TXT opens too.
		String name = file.getName().toLowerCase();
		if (name.endsWith(".txt")) {
			// LARGE_FILE is 1024 * 1024 = 1,048,576 bytes; a file of exactly that size is still
			// read whole.
			if (file.length() > LARGE_FILE) {
				return new FileBufferTextProvider(file);
			}
			return new FileTextProvider(file);
		} else if (name.endsWith(".umd")) {
			return new UmdTextProvider(file);
		} else if (name.endsWith(".epub")) {
			return new EpubBook(file);
		} else if (name.endsWith(".html") || name.endsWith(".htm")) {
			return new HtmlTextProvider(file);
		}
		return null;
	}

	public static Document createTextDocument(String title, String text) {
		// Index 0: a single page with no file, so getFile() returns null.
		return new SizedDocument(0, title, text);
	}
}
