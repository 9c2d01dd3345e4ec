package com.altavan.vBook.document;

/**
 * A document read from a plain text file.
 */
public interface TextDocument extends Document {

	/**
	 * The file's encoding, as the reader saves it in the bookmark.
	 */
	String getEncoding();
}
