/*
 * SAX handler for an OPF package file. startElement records manifest items by id and href and
 * spine itemrefs in order, and lets reference elements overwrite an item's ref type and media
 * type. endElement copies the trimmed text of title, creator and identifier into the package
 * metadata. After parsing, getTextItems walks the spine and returns the referenced items whose
 * media type looks textual.
 */
package com.altavan.vBook.epub;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OpfHandler extends DefaultHandler {
	/**
	 * Lets a reference element, which names its target by href, find the manifest item's id.
	 */
	private HashMap hrefToId = new HashMap();
	private HashMap idToItem = new HashMap();
	/**
	 * Spine ids in document order, without itemrefs marked linear="no"; duplicates are kept.
	 */
	private ArrayList spineIds = new ArrayList();

	/**
	 * Created in startDocument and emptied after every end tag, so it holds only the text since
	 * the previous end tag.
	 */
	private StringBuilder textBuffer;
	private OpfPackage opf;
	private boolean inMetadata;

	private String ncxHref;

	public OpfHandler(OpfPackage book) {
		this.opf = book;
	}

	public List getManifestItems() {
		// Order follows the HashMap, not the document.
		return new ArrayList(idToItem.values());
	}

	public ArrayList getTextItems() {

		ArrayList items = new ArrayList();

		for (String id : (ArrayList<String>) spineIds) {
			ManifestItem mnfItem = (ManifestItem) idToItem.get(id);
			String type = mnfItem != null ? mnfItem.getMediaType() : null;

			// Keeps an item whose media type is exactly "text" or contains "html", e.g.
			// application/xhtml+xml; spine ids with no manifest item are skipped.
			if (type != null && (type.equals("text") || type.contains("html"))) {
				items.add(mnfItem);
			}
		}

		return items;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (localName.equals("metadata")) {
			inMetadata = false;
		} else if (localName.equals("title")) {
			// Only a title inside metadata is used; any other title element is ignored.
			if (inMetadata) {
				opf.getMetadata().setTitle(textBuffer.toString().trim());
			}
		} else if (localName.equals("creator")) {
			opf.getMetadata().setCreator(textBuffer.toString().trim());
		} else if (localName.equals("identifier")) {
			opf.getMetadata().setIdentifier(textBuffer.toString().trim());
		} else if (localName.equals("item")) {
			// manifest items are fully handled in startElement
		}
		// Clearing here keeps one element's text out of the next element's value.
		textBuffer.delete(0, textBuffer.length());
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) {
		if (localName.equals("metadata")) {
			inMetadata = true;
		} else if (localName.equals("item")) {
			String id = attributes.getValue("id");
			String href = attributes.getValue("href");
			String mediaType = attributes.getValue("media-type");

			if (id.equals("ncx")) {
				ncxHref = href;
			}

			// A repeated href replaces the earlier mapping, and a repeated id replaces the earlier
			// item in idToItem.
			hrefToId.put(href, id);

			ManifestItem item = new ManifestItem();
			item.setId(id);
			item.setHref(href);
			item.setMediaType(mediaType);

			idToItem.put(id, item);

		} else if (localName.equals("itemref")) {
			String idref = attributes.getValue("idref");
			String linear = attributes.getValue("linear");
			boolean include = true;

			if (linear != null) {
				// Only an explicit "no" excludes the itemref; a missing attribute or any other
				// value includes it.
				include = !"no".equals(linear);
			}
			if (include) {
				spineIds.add(idref);
			}
		} else if (localName.equals("reference")) {
			String href = attributes.getValue("href");
			String type = attributes.getValue("type");
			String title = attributes.getValue("title");

			// turn the href into an id
			String id = (String) hrefToId.get(href);
			// A reference whose href does not exactly match a manifest href has no effect.
			if (id != null) {
				ManifestItem mnfItem = (ManifestItem) idToItem.get(id);
				if (mnfItem != null) {
					// The reference's title becomes the ref type and its type attribute replaces
					// the media type. An item referenced with, say, type "cover" therefore drops
					// out of getTextItems.
					mnfItem.setRefType(title);
					mnfItem.setMediaType(type);
				}
			}
		}
	}
}
