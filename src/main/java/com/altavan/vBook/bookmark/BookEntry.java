/*
 * Pairs one opened document with an optional reading bookmark and an index. The File and Bookmark
 * constructors open the file through DocumentFactory. If that fails, they substitute an empty text
 * document titled "Unknown". Only the first constructor sets index; the others leave it 0.
 */
package com.altavan.vBook.bookmark;

import com.altavan.vBook.Bookmark;
import com.altavan.vBook.document.Document;
import com.altavan.vBook.document.DocumentFactory;

import java.io.File;

public class BookEntry {

    private Bookmark bookmark;
    private Document fileInfo;
    private int index;

    public BookEntry(Document fileInfo, int index) {
        this.fileInfo = fileInfo;
        this.index = index;
    }

    public BookEntry(Bookmark bookmark) {
        // Delegates to the File constructor, so a bookmark whose path cannot be opened still gets
        // the placeholder document before the bookmark is attached.
        this(new File(bookmark.getFilePath()));
        this.bookmark = bookmark;
    }

    public BookEntry(File f) {
        this.fileInfo = DocumentFactory.openDocument(f);

        // A null result is replaced so that getFileInfo, hasFile and getFile have a document to
        // use for entries built from a File.
        if (fileInfo == null) {
            fileInfo = DocumentFactory.createTextDocument("Unknown", "");
        }
    }

    public BookEntry(String title, String content) {
        this.fileInfo = DocumentFactory.createTextDocument(title, content);
    }

    public Document getFileInfo() {
        return fileInfo;
    }

    public void setBookmark(Bookmark bookmark) {
        this.bookmark = bookmark;
    }

    public Bookmark getBookmark() {
        return bookmark;
    }

    public boolean hasFile() {
        return fileInfo.getFile() != null;
    }

    public File getFile() {
        return fileInfo.getFile();
    }

    public int getIndex() {
        return index;
    }
}
