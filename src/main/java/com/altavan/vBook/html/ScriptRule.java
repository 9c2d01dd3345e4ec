/*
 * Holds one text-matching rule read from XML: a substring pattern, a script taken from CDATA, an
 * optional text script and a nested list of child rules. findMatch tries the child rules first, in
 * list order and recursively, and only falls back to this rule's own pattern, so a match inside
 * the children takes precedence. serialize writes the same parts back into an element the caller
 * has already opened.
 */
package com.altavan.vBook.html;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import com.altavan.common.xml.XmlHandler;
import com.altavan.common.xml.XmlUtils;

public class ScriptRule implements XmlHandler, Serializable {
	private String pattern;
	private String script; 
	private String textScript;
	private UrlScripts urlScripts;
	
	/**
	 * A null or empty pattern never matches; the DOM getAttribute call in parseElement yields an
	 * empty string when the attribute is absent, so such a rule can only be returned through its
	 * children.
	 */
	private boolean matchesText(String text) {
		boolean result = false;
		
		if (pattern != null && pattern.length() != 0) {
			if (text.contains(pattern)) {
				result = true;
			}
		}
		
		return result;
	}
	
	public ScriptRule findMatch(String text) {
		ScriptRule result = null;
		
		// The first child whose result is non-null stops the loop, e.g. with children A and B both
		// matching, A's result is returned.
		if (urlScripts!=null) {
			Iterator it = urlScripts.iterator();
			while (it.hasNext()) {
				ScriptRule rule = ((ScriptRule)it.next()).findMatch(text);
				if (rule !=null) {
					result = rule;
					break;
				}
			}
		}
		
		if (result == null) {
			if (matchesText(text)) {
				result = this;
			}
		}
		
		return result;
	}
	
	public String getScript() {
		return script;
	}
	
	@Override
	public void parseElement(Element element) {
		pattern = element.getAttribute("pattern");
		Element scriptElement = null;
		Element textScriptElement = null;
		Element urlScriptElement = null;
		
		NodeList children = element.getChildNodes();
		if (children == null || children.getLength() == 0)
			return;
		
		// If a child name repeats, the last such element wins; other names and non-element nodes
		// are ignored.
		for (int i=0; i < children.getLength(); i++) {
			Node node = children.item(i);
			if (node instanceof Element) {
				if (node.getNodeName().equals("script")) {
					scriptElement = (Element)node;
				} else if (node.getNodeName().equals("text-script")) {
					textScriptElement = (Element)node;
				} else if (node.getNodeName().equals("url-scripts")) {
					urlScriptElement = (Element)node;
				}
			}
		}
		
		if (scriptElement != null) {
			NodeList scriptChildren = scriptElement.getChildNodes();
			StringBuilder sb = new StringBuilder();
			// Only CDATA sections count; plain text inside script is dropped, and several sections
			// are joined in order.
			for (int i=0; i < scriptChildren.getLength(); i++) {
				Node node = scriptChildren.item(i);
				if (node instanceof CDATASection) {
					sb.append(((CDATASection)node).getData());
				}
			}
			script = sb.toString();
		}
		if (textScriptElement != null) {
			String tScript = XmlUtils.getText(textScriptElement);
			if (tScript !=null && tScript.length() > 0) {
				textScript = tScript;
			}
		}
		if (urlScriptElement != null) {
			urlScripts = new UrlScripts();
			urlScripts.parseElement(urlScriptElement);
		}
	}
	
	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		// The pattern goes out as an attribute, so this must run right after the caller's startTag
		// and before any child tags.
		if (pattern!=null)
			serializer.attribute("", "pattern", pattern);
		if (script !=null) {
			serializer.startTag("", "script");
			serializer.cdsect(script);
			serializer.endTag("", "script");
		}
		if (textScript != null) {			
			serializer.startTag("", "text-script");
			serializer.cdsect(textScript);
			serializer.endTag("", "text-script");
		}		
		
		if (urlScripts != null) {
			urlScripts.serialize(serializer);
		}
	}
	
	public String getTextScript() {
		return textScript;
	}
}
