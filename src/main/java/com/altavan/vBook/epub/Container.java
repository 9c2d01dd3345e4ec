/*
 * XML handler for an EPUB container document that keeps only the full-path attribute of the
 * rootfile element under rootfiles; serialize writes nothing.
 */
package com.altavan.vBook.epub;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

import com.altavan.common.xml.XmlHandler;
import com.altavan.common.xml.XmlUtils;

public class Container implements XmlHandler {
	private String rootPath;

	public String getRootPath() {
		return rootPath;
	}

	@Override
	public void parseElement(Element element) {

		Element rootNode = XmlUtils.getChildElement(element, "rootfiles");

		// Without a rootfiles element, rootPath stays null, which the parser reports as having no
		// content file.
		if (rootNode != null) {
			rootPath = XmlUtils.getChildElement(rootNode, "rootfile").getAttribute(
					"full-path");
		}

	}

	@Override
	public void serialize(XmlSerializer serializer) {

	}

}
