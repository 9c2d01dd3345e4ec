/*
 * Title, creator and identifier read from the OPF metadata; only the title has a getter, and
 * EpubBook uses it as the book title.
 */
package com.altavan.vBook.epub;

public class Metadata {
	private String creator;
	private String identifier;
	private String title;

	public Metadata() {
		super();
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
