/*
 * Opens books of each format through DocumentFactory.openDocument, on files written to a temporary
 * folder, and checks titles, chapter counts, chapter titles and page text. open writes the bytes,
 * opens the document and calls restoreBookmark with no bookmark, as each test does before any
 * getPage; text then reads a whole page. Text files are checked for their detected encoding and
 * for large files read in windows. UMD and EPUB files are built here entry by entry. The last case
 * covers a missing file and an unknown extension.
 */
package com.altavan.vBook.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.bookmark.BookEntry;
import com.altavan.vBook.file.FileBufferTextProvider;
import com.altavan.vBook.file.FileTextProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each book format opened the way the reader does: openDocument, restoreBookmark, then a page. */
@RunWith(RobolectricTestRunner.class)
public class DocumentFactoryTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A listener that ignores progress, for calls that need one.
     */
    private static final ProgressListener NO_PROGRESS = p -> { };
    /**
     * Non-ASCII text, so its UTF-8 and GBK bytes differ from each other and from plain ASCII.
     */
    private static final String CHINESE = "第一章 春天来了。小河里的冰化了，田野里的草绿了，孩子们在树下读书、唱歌、说笑。";

    private Document open(String name, byte[] data) throws IOException {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        Document doc = DocumentFactory.openDocument(f);
        doc.restoreBookmark(null, NO_PROGRESS);
        return doc;
    }

    private static String text(TextSource page) {
        page.setProgressListener(NO_PROGRESS);
        // Sets a listener before reading, then reads from 0 for the page's full length.
        return page.readText(0, page.getLength());
    }

    @Test
    public void utf8TextWithBomOpens() throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // EF BB BF is the UTF-8 byte order mark.
        data.write(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
        data.write(CHINESE.getBytes(StandardCharsets.UTF_8));
        Document doc = open("bom.txt", data.toByteArray());
        // A file this small opens as a FileTextProvider, unlike the large case below.
        assertTrue(doc instanceof FileTextProvider);
        assertEquals("UTF-8", ((TextDocument) doc).getEncoding());
        // The decoder keeps the byte order mark as a zero-width U+FEFF in front of the text.
        assertEquals("\uFEFF" + CHINESE, text(doc.getPage(0)));
    }

    @Test
    public void gbkTextOpens() throws IOException {
        String s = CHINESE + "\n" + CHINESE + "\n" + CHINESE;
        // Stored as GBK with no marker, so the encoding must come from the bytes alone.
        Document doc = open("gbk.txt", s.getBytes(Charset.forName("GBK")));
        assertEquals("GBK", ((TextDocument) doc).getEncoding());
        assertEquals(s, text(doc.getPage(0)));
    }

    @Test
    public void largeTextIsReadInWindows() throws IOException {
        StringBuilder sb = new StringBuilder();
        // Lines are appended until the text reaches 1,100,000 characters, all ASCII and so one
        // byte each in UTF-8, giving a file of over a megabyte.
        for (int i = 0; sb.length() < 1100000; i++) {
            sb.append("Line ").append(i).append(" of plain ASCII text, which no charset is detected for.\n");
        }
        String s = sb.toString();
        Document doc = open("large.txt", s.getBytes(StandardCharsets.UTF_8));
        // At this size the document is a FileBufferTextProvider, which reads the file in windows
        // rather than all at once.
        assertTrue(doc instanceof FileBufferTextProvider);
        TextSource page = doc.getPage(0);
        assertEquals(s.length(), page.getLength());
        int middle = s.length() / 2;
        // A read from the middle must match the same 300 characters of the source, wherever the
        // window edges fall.
        assertEquals(s.substring(middle, middle + 300), page.readText(middle, 300));
    }

    @Test
    public void largeTextOfWholeWindowsReadsItsTail() throws IOException {
        StringBuilder sb = new StringBuilder();
        // 205 times 5120 is 1,049,600 characters, a whole number of 5120-character windows; the
        // string is cut to exactly that length.
        while (sb.length() < 205 * 5120) {
            sb.append("A line of plain ASCII text.\n");
        }
        String s = sb.substring(0, 205 * 5120);
        TextSource page = open("edge.txt", s.getBytes(StandardCharsets.UTF_8)).getPage(0);
        // Asking for 10000 characters from 5120 before the end gives back only the last 5120, with
        // no error at the end of the file.
        assertEquals(s.substring(s.length() - 5120), page.readText(s.length() - 5120, 10000));
    }

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    private static void tag(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(0x23);
        // The same tag layout as in the reader test: 0x23, the type, two zero bytes, and a length
        // byte counting these five, then the data.
        out.write(type);
        out.write(0);
        out.write(0);
        out.write(5 + data.length);
        out.write(data, 0, data.length);
    }

    private static byte[] le(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static void block(ByteArrayOutputStream out, int id, byte[] data) {
        out.write(0x24);
        // The id and the length are little-endian, and the length counts the nine header bytes.
        out.write(le(id, 9 + data.length), 0, 8);
        out.write(data, 0, data.length);
    }

    private static byte[] umd(String text, int[] offsets, String... titles) throws IOException {
        ByteArrayOutputStream umd = new ByteArrayOutputStream();
        umd.write(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
        tag(umd, 1, new byte[] {1, 0, 0});
        tag(umd, 2, utf16("A Book"));
        tag(umd, 131, le(0x1001));
        // The offsets block holds the given chapter starts, each a byte offset into the UTF-16LE
        // text.
        block(umd, 0x1001, le(offsets));
        tag(umd, 132, le(0x1002));
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (String t : titles) {
            list.write(utf16(t).length);
            list.write(utf16(t));
        }
        block(umd, 0x1002, list.toByteArray());
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            z.write(utf16(text));
        }
        block(umd, 0x1003, packed.toByteArray());
        return umd.toByteArray();
    }

    @Test
    public void umdGivesTitleChaptersAndText() throws IOException {
        // The first chapter is First, a separator, line two and a separator: 15 characters, so the
        // second chapter starts at byte 30.
        String one = "First\u2029line two\u2029";
        String two = "Second chapter";
        Document doc = open("book.umd", umd(one + two, new int[] {0, utf16(one).length}, "Ch 1", "Ch 2"));
        assertEquals("A Book (book.umd)", doc.getTitle());
        assertEquals(2, doc.getPageSpan());
        assertEquals("Ch 2", doc.getPage(1).getTitle());
        // The separator inside the chapter reads as a newline and the one at its end is dropped,
        // so page 0 holds 14 characters.
        assertEquals("First\nline two", text(doc.getPage(0)));
        assertEquals(two, text(doc.getPage(1)));
        // Offset 3 of page 1 maps to 14 + 3 = 17 in the whole text, counted over the 14 characters
        // of page 0.
        assertEquals("First\nline two".length() + 3, doc.resolvePage(1, 3));
    }

    @Test
    public void umdTakesLongChapterTitleAndEmptyLastChapter() throws IOException {
        String one = "The only text.";
        // The title is 69 characters, so 138 bytes in UTF-16LE; its one-byte length is above 127
        // and only fits when read as unsigned.
        String title = "A chapter title of more than sixty-four characters, so over 127 bytes";
        // The second offset equals the text's byte length, so chapter 2 starts at the end and has
        // no text.
        Document doc = open("long.umd", umd(one, new int[] {0, utf16(one).length}, title, "Empty"));
        assertEquals(2, doc.getPageSpan());
        assertEquals(title, doc.getPage(0).getTitle());
        assertEquals(one, text(doc.getPage(0)));
        assertEquals("", text(doc.getPage(1)));
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * The manifest lists c1 and c2, and each test passes its own spine and guide. The container
     * names OPS/content.opf, and the chapter files are stored under OPS.
     */
    private File epub(String manifestSpineGuide) throws IOException {
        File f = tmp.newFile("book.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            entry(zip, "mimetype", "application/epub+zip");
            entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?>"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                    + "</rootfiles></container>");
            entry(zip, "OPS/content.opf", "<?xml version=\"1.0\"?>"
                    + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Epub Book</dc:title></metadata>"
                    + "<manifest><item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"c2.html\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + manifestSpineGuide + "</package>");
            entry(zip, "OPS/c1.html", "<html><body><p>It begins.</p></body></html>");
            entry(zip, "OPS/c2.html", "<html><body><p>It ends.</p></body></html>");
        }
        return f;
    }

    @Test
    public void epubGivesTitleAndGuideChapters() throws IOException {
        Document doc = DocumentFactory.openDocument(epub("<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine>"
                + "<guide><reference type=\"text\" title=\"Opening\" href=\"c1.html\"/>"
                + "<reference type=\"text\" title=\"Ending\" href=\"c2.html\"/></guide>"));
        doc.restoreBookmark(null, NO_PROGRESS);
        assertEquals("Epub Book", doc.getTitle());
        assertEquals(2, doc.getPageSpan());
        // With a guide present, chapter titles come from its references.
        assertEquals("Opening", doc.getPage(0).getTitle());
        assertEquals("It begins.", text(doc.getPage(0)));
        assertEquals("It ends.", text(doc.getPage(1)));
    }

    @Test
    public void epubWithoutGuideReadsLinearSpineItems() throws IOException {
        // With no guide, chapters come from the spine: an item marked linear yes and an item with
        // no linear attribute both count.
        Document doc = DocumentFactory.openDocument(epub("<spine><itemref idref=\"c1\" linear=\"yes\"/>"
                + "<itemref idref=\"c2\"/></spine>"));
        doc.restoreBookmark(null, NO_PROGRESS);
        assertEquals(2, doc.getPageSpan());
        assertEquals("It begins.", text(doc.getPage(0)));
        assertEquals("It ends.", text(doc.getPage(1)));
    }

    @Test
    public void unreadableEpubHasNoChapters() throws IOException {
        // Bytes that are not a zip still open as a document with no chapters, and getPage gives
        // null instead of throwing.
        Document doc = open("broken.epub", "not a zip".getBytes(StandardCharsets.UTF_8));
        assertEquals(0, doc.getPageSpan());
        assertEquals(null, doc.getPage(0));
    }

    @Test
    public void htmlKeepsLineBreaks() throws IOException {
        // Both br and br/ become newlines, and the head title does not enter the page text.
        Document doc = open("page.html", "<html><head><title>T</title></head><body><p>One line<br>Two line<br/>Three</p></body></html>"
                .getBytes(StandardCharsets.UTF_8));
        assertEquals("One line\nTwo line\nThree", text(doc.getPage(0)));
    }

    @Test
    public void unopenablePathGivesUnknownEntry() throws IOException {
        // A bookmark to a file that does not exist gives an entry titled Unknown with no file, and
        // openDocument returns null for a .doc file.
        BookEntry entry = new BookEntry(new Bookmark("Gone", new File(tmp.getRoot(), "gone.txt").getPath(), 0, 10));
        assertEquals("Unknown", entry.getFileInfo().getTitle());
        assertFalse(entry.hasFile());
        assertEquals(null, DocumentFactory.openDocument(tmp.newFile("notes.doc")));
    }
}
