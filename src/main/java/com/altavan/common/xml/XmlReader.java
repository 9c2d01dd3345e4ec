package com.altavan.common.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses an XML document and hands its root element to an {@link XmlHandler}
 */
public class XmlReader {
	/**
	 * Parses the whole stream into a DOM, then passes the root element to the handler; the stream
	 * is not closed here.
	 */
	public static void parse(InputStream inputStream,
			XmlHandler xmlHandler)
				throws IOException, ParserConfigurationException, SAXException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities where the parser supports turning them off
		try {
			// A parser that rejects either feature still parses, with external entities left at
			// its default.
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
		Document document = documentBuilder.parse(inputStream);
		xmlHandler.parseElement(document.getDocumentElement());
	}
	
	/**
	 * Encodes the string with the platform default charset, so it should match any encoding the
	 * XML declaration names.
	 */
	public static void parse(String xmlString,
			XmlHandler xmlHandler)
				throws IOException, ParserConfigurationException, SAXException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(xmlString.getBytes());
		try {
			parse(inputStream, xmlHandler);
		} finally {
			inputStream.close();
		}
	}
}
