/*
 * Callback for the start and end offsets of text a speech engine reports.
 */
package com.altavan.vBook.tts;

public interface TextRangeListener {

	void onRange(int start, int end);

}
