/*
 * Keeps the browser's bookmarks as a list of title and address pairs in an XML file in the app's
 * private storage. load hands the file to XmlReader, which calls parseElement to add one Entry per
 * bookmark element. save hands the list to XmlWriter under a web-bookmarks root, which calls
 * serialize to write each Entry back as a bookmark element.
 */
package com.altavan.vBookPro.ui.web;

import android.content.Context;
import android.util.Log;

import com.altavan.common.xml.XmlHandler;
import com.altavan.common.xml.XmlReader;
import com.altavan.common.xml.XmlWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

/**
 * The browser's bookmarks, kept in the app's own files as web-bookmarks.xml.
 */
class WebBookmarks extends ArrayList implements XmlHandler {
	static final String FILE_NAME = "web-bookmarks.xml";

	/**
	 * toString gives the title alone, so anything that shows an entry by its string shows only the
	 * title.
	 */
	static class Entry {
		final String title;
		final String url;

		Entry(String title, String url) {
			this.title = title;
			this.url = url;
		}

		@Override
		public String toString() {
			return title;
		}
	}

	/**
	 * An absent or unreadable file gives an empty list; errors are logged.
	 */
	static WebBookmarks load(Context context) {
		WebBookmarks bookmarks = new WebBookmarks();
		InputStream input = null;
		try {
			input = context.openFileInput(FILE_NAME);
			XmlReader.parse(input, bookmarks);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			// A missing file means nothing was saved yet, so it is passed over without a log
			// entry; any other failure is logged, and the list is still returned.
			Log.e("WebBookmarks", "load", e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
			}
		}
		return bookmarks;
	}

	void save(Context context) throws IOException {
		// MODE_PRIVATE replaces any earlier file, so each save writes the whole list anew.
		OutputStream output = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
		try {
			XmlWriter.write(this, "web-bookmarks", output);
			output.flush();
		} finally {
			output.close();
		}
	}

	@Override
	public void parseElement(Element element) {
		// getElementsByTagName matches bookmark elements at any depth below the root, in document
		// order, so a load keeps the saved order.
		NodeList children = element.getElementsByTagName("bookmark");
		for (int i = 0; i < children.getLength(); i++) {
			Element item = (Element) children.item(i);
			add(new Entry(item.getAttribute("title"), item.getAttribute("url")));
		}
	}

	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		for (Iterator it = iterator(); it.hasNext(); ) {
			Entry entry = (Entry) it.next();
			serializer.startTag("", "bookmark");
			serializer.attribute("", "title", entry.title);
			serializer.attribute("", "url", entry.url);
			serializer.endTag("", "bookmark");
		}
	}
}
