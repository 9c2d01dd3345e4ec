/*
 * Callback for a position in spoken text; IflyTtsEngine halves it into a character index.
 */
package com.altavan.vBook.tts.ifly;

public interface PositionListener {
	public void onPosition(int position);
}
