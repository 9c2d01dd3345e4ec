/*
 * Holds one OPF manifest entry: the id, href and media type from its item element, plus the body
 * text when the parser loads content. A matching reference element sets the ref type and can
 * overwrite the media type.
 */
package com.altavan.vBook.epub;

public class ManifestItem {
	private String id;
	private String href;
	private String refTitle; 
	private String refType;
	private String mediaType;
	/**
	 * Null unless the parser loads content.
	 */
	private String content;

	public String getHref() {
		return href;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getRefType() {
		return refType;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setRefTitle(String refTitle) {
		this.refTitle = refTitle;
	}

	public String getContent() {
		return content;
	}

	public void setRefType(String refType) {
		this.refType = refType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
