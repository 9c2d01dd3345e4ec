/*
 * One chapter: its byte offset into the book's decompressed content, set at creation, plus a title
 * and decoded text filled in later by the parser.
 */
package com.altavan.vBook.umd;

public class UmdChapter {
	private int offset;
	private String title;
	private String content;
	
	public UmdChapter(int offset) {
		this.offset = offset;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getContent() {
		return content;
	}
}
