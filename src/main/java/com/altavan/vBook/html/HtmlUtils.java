/*
 * Converts HTML to plain text with jsoup, keeping line breaks from br tags.
 */
package com.altavan.vBook.html;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class HtmlUtils {
	public static String toPlainText(String htmlText) {
		String result = "";

		if (htmlText != null && htmlText.length() > 0) {
			// jsoup's text() collapses whitespace, so br tags become a marker word that survives
			// extraction and is turned back into a newline afterwards.
			String s = htmlText.replaceAll("(?i)<br[^>]*>", "br2n");
			
			Document doc = Jsoup.parse(s);
			if (doc != null) {
				result = doc.body().text().replaceAll("br2n", "\n");
			}
		}
		return result;
	}
}
