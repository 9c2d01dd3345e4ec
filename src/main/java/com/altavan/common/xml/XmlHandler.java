/*
 * Callback pair: XmlReader passes the parsed root; XmlWriter requests content inside the root.
 */
package com.altavan.common.xml;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public interface XmlHandler {
	void parseElement(Element rootElement);
	
	void serialize(XmlSerializer xmlSerializer) throws IOException;
}
