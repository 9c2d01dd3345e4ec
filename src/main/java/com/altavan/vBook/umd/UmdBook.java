/*
 * Holds the parsed book: metadata plus chapters in the order the parser added them, where
 * getChapter takes a zero-based index into that order.
 */
package com.altavan.vBook.umd;

import java.util.ArrayList;
import java.util.List;

public class UmdBook {
	private UmdInfo info = new UmdInfo();
	private List chapters = new ArrayList();
	private UmdIndex index = new UmdIndex();
	
	public UmdChapter getChapter(int i) {
		return (UmdChapter)chapters.get(i);
	}
	
	public UmdInfo getInfo() {
		return info;
	}
	
	public void addChapter(UmdChapter chapter) {
		chapters.add(chapter);
	}
	
	public int getChapterCount() {
		return chapters.size();
	}
}
