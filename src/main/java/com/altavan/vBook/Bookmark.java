package com.altavan.vBook;

import com.altavan.common.xml.XmlHandler;

import java.io.IOException;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

/**
 * A place in a book: the file, the position in the whole book and within its chapter, and the
 * encoding a text file was read with. Kept in the reading history.
 */
public class Bookmark implements XmlHandler, Serializable {
	private String name;
	private String filePath;
	/**
	 * -1 marks an unknown position or size, the same defaults parseElement falls back to.
	 */
	private int position = -1;
	private int fileSize = -1;
	private int chapter;
	private int chapterPosition;
	private String encoding;

	public Bookmark() {
	}

	/**
	 * Chapter and chapter position start at 0, and encoding at null.
	 */
	public Bookmark(String title, String filePath, int position, int fileSize) {
		this.name = title;
		this.filePath = filePath;
		this.position = position;
		this.fileSize = fileSize;
	}

	/**
	 * The book's title.
	 */
	public String getName() {
		return name;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getPosition() {
		return position;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public int getChapterPosition() {
		return chapterPosition;
	}

	public void setChapterPosition(int chapterPosition) {
		this.chapterPosition = chapterPosition;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	@Override
	public void parseElement(Element element) {
		name = readString(element, "name");
		filePath = readString(element, "path");
		position = readInt(element, "position", -1);
		fileSize = readInt(element, "size", -1);
		chapter = readInt(element, "chapter", 0);
		chapterPosition = readInt(element, "chapter-position", 0);
		encoding = readString(element, "encoding");
	}

	private static String readString(Element element, String attribute) {
		// A missing attribute gives null, which serialize then leaves out on the next write.
		return element.hasAttribute(attribute) ? element.getAttribute(attribute) : null;
	}

	private static int readInt(Element element, String attribute, int defaultValue) {
		try {
			// A missing or non-numeric attribute fails to parse and yields the default.
			return Integer.parseInt(element.getAttribute(attribute));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public void serialize(XmlSerializer serializer) throws IOException {
		// Null strings are left out so parseElement reads them back as null; the numbers are
		// always written.
		if (name != null)
			serializer.attribute("", "name", name);
		if (filePath != null)
			serializer.attribute("", "path", filePath);
		serializer.attribute("", "position", Integer.toString(position));
		serializer.attribute("", "size", Integer.toString(fileSize));
		serializer.attribute("", "chapter", Integer.toString(chapter));
		serializer.attribute("", "chapter-position", Integer.toString(chapterPosition));
		if (encoding != null)
			serializer.attribute("", "encoding", encoding);
	}

	@Override
	public String toString() {
		return "[Bookmark: " + name + ", " + filePath + ", " + position + "/" + fileSize + "]";
	}
}
