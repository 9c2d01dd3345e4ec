/*
 * Finds sentence boundaries, treating ASCII and full-width punctuation and line breaks as ends;
 * findSentenceStart walks back from a position using isSentenceEnd.
 */
package com.altavan.common.util;

public class SentenceUtils {
	public static boolean isSentenceEnd(String str, int pos) {
		boolean result = false;
		char ch = str.charAt(pos);
		// An ASCII comma or period counts only before a space, ideographic space, CR or LF, never
		// at the string's end.
		if (ch == ',' || ch == '.') {
			// Reduce false decision of separator: 3.14
			if (pos + 1 < str.length()) {
				char nextChar = str.charAt(pos + 1);
				if (nextChar == ' ' || nextChar == '\u3000' || nextChar == '\r' || nextChar == '\n') {
					result = true;
				}
			}
		} else if (ch == ',' || ch == '\uff0c' || ch == '.' || ch == '\u3002' || ch == '?' || ch == '\uff1f'
				|| ch == ':' || ch == '\uff1a' || ch == ';' || ch == '\uff1b' || ch == '!' || ch == '\uff01'
				|| ch == '\r' || ch == '\n') {
			result = true;
		}
		return result;
	}

	public static int findSentenceStart(String str, int pos) {
		// Example "Hi. Yo", pos 4: index 3 is a space, index 2 is a period before a space, so 3 is
		// returned.
		int newPos = pos;
		if (newPos < str.length() - 1) {
			newPos++;
		}
		while (newPos > 0) {
			newPos--;
			if (newPos >= 1 && isSentenceEnd(str, newPos - 1)) {
				return newPos;
			}
		}
		// No sentence end found before pos
		return pos;
	}
}
