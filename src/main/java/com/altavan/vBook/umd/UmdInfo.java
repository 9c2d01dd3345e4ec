/*
 * Metadata fields that the parser fills from the header tags, one setter per tag type; strings
 * arrive already decoded, while type, pageCount and size hold raw numbers.
 */
package com.altavan.vBook.umd;

public class UmdInfo {
	/**
	 * Copied from the first payload byte as a signed value; the parser rejects the file unless
	 * this is 1.
	 */
	private int type;
	private String title;
	private String author;
	private String publisher;
	private String date;
	private String description;
	private String copyright;
	private String language;
	private String isbn;
	private int pageCount;
	private int size;
	private byte[] padding = new byte[16];		
	
	public int getType() {
		return type;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTitle() {
		return title;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}
	
}
