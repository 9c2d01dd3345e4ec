package com.altavan.vBook.html;

import a.b.c.h;

public class HtmlUtils {
	public static String toPlainText(String htmlText) {
		String result = "";

		if (htmlText != null && htmlText.length() > 0) {
			String s = htmlText.replaceAll("(?i)<br[^>]*>", "br2n");
			
			h doc = a.b.a_2.a(s);
			if (doc != null) {
				result = doc.k().f().replaceAll("br2n", "\n");
			}
		}
		return result;
	}
}
