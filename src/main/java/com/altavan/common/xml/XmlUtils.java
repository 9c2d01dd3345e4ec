package com.altavan.common.xml;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Small DOM helpers: direct children by name, a descendant by name, and an element's text.
 */
public class XmlUtils {
	/**
	 * The first direct child element with this name, or null.
	 */
	public static Element getChildElement(Element parent, String name) {
		ArrayList children = getChildElements(parent, name);
		// Elements only, so the cast cannot fail.
		return children.isEmpty() ? null : (Element) children.get(0);
	}

	/**
	 * All direct child elements with this name, in document order.
	 */
	public static ArrayList getChildElements(Element parent, String name) {
		ArrayList result = new ArrayList();
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// getNodeName includes any prefix, so "x:a" does not match "a".
			if (node instanceof Element && name.equals(node.getNodeName())) {
				result.add(node);
			}
		}
		return result;
	}

	/**
	 * The first element with this name anywhere below parent, or null.
	 */
	public static Element findElement(Element parent, String name) {
		// Searches all descendants in document order, not the element itself.
		NodeList list = parent.getElementsByTagName(name);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/**
	 * The element's own text and CDATA children joined together.
	 */
	public static String getText(Element element) {
		StringBuilder sb = new StringBuilder();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			// CDATA sections are Text nodes too, so they are included; comments and nested
			// elements' text are not.
			if (node instanceof Text) {
				sb.append(((Text) node).getData());
			}
		}
		return sb.toString();
	}
}
