/*
 * Writes an XML document whose single root element is named by the caller and filled by an
 * XmlHandler. writeFile indents and owns the file stream, while write leaves the caller's stream
 * open and unindented; both go through writeDocument.
 */
package com.altavan.common.xml;

import android.util.Xml;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlSerializer;

public class XmlWriter {
	public static void writeFile(XmlHandler xmlHandler, String rootElementName, File file)
			throws IOException {
		OutputStream outStream = null;
		try {
			outStream = new BufferedOutputStream(new FileOutputStream(file));
			writeDocument(xmlHandler, rootElementName, outStream, true);
			outStream.flush();
		} finally {
			if (outStream != null) {
				outStream.close();
			}
		}
	}
	
	public static void write(XmlHandler xmlHandler, String rootElementName, OutputStream outStream)
			throws IOException {
		writeDocument(xmlHandler, rootElementName, outStream, false);
	}

	public static void writeDocument(
			XmlHandler xmlHandler, String rootElementName, OutputStream outStream, boolean indent)
					throws IOException {
		XmlSerializer xmlSerializer = Xml.newSerializer();
		if (indent) {
			xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
		}
		xmlSerializer.setOutput(new OutputStreamWriter(outStream));
		xmlSerializer.startDocument("UTF-8", true);
		xmlSerializer.startTag("", rootElementName);
		// The handler must leave its own tags balanced so that the root end tag closes the right
		// element.
		xmlHandler.serialize(xmlSerializer);
		xmlSerializer.endTag("", rootElementName);
		// endDocument closes any open tags and flushes the serializer, so the bytes reach
		// outStream before writeFile flushes and closes it.
		xmlSerializer.endDocument();
	}
}
