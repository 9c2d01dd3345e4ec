/*
 * Ordered list of ScriptRule objects built from the child elements of an XML element, with a
 * loader for the bundled default rule set.
 */
package com.altavan.vBook.html;

import android.util.Log;

import com.altavan.common.xml.XmlHandler;
import com.altavan.common.xml.XmlReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class UrlScripts extends ArrayList implements XmlHandler, Serializable {
	public static UrlScripts loadDefault() {
		UrlScripts result = new UrlScripts();
		// The resource is looked up relative to this class's package; any failure is logged and
		// the rules added so far are returned.
		try (InputStream input = UrlScripts.class.getResourceAsStream("siteScript.xml")) {
			XmlReader.parse(input, result);
		} catch (Exception e) {
			Log.e("UrlScripts", "Failed to load XML", e);
		}
		return result;
	}

	@Override
	public void parseElement(Element element) {
		NodeList children = element.getChildNodes();
		for (int i=0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// Every element child becomes a rule whatever its tag name, and rules are appended to
			// what the list already holds.
			if (node instanceof Element) {
				Element childElement = (Element)node;
				ScriptRule rule = new ScriptRule();
				rule.parseElement(childElement);
				add(rule);
			}
		}
	}

	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		for (ScriptRule item: (Iterable<ScriptRule>) this) {
			serializer.startTag("", "url-script");
			item.serialize(serializer);
			serializer.endTag("", "url-script");
		}
	}
}
