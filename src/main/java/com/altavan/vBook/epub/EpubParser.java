/*
 * Reads an EPUB zip into an OpfPackage. buildBook checks that the mimetype and
 * META-INF/container.xml entries exist, takes the OPF path from the container and parses the OPF
 * with OpfHandler to fill the manifest, spine text items and metadata. When loadContent is set, it
 * also reads each text item's body. parse logs any failure and rethrows it, while readEntry
 * fetches a single entry on its own and returns null on any error.
 */
package com.altavan.vBook.epub;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.altavan.common.exception.ValidationException;
import com.altavan.common.xml.XmlReader;

public class EpubParser {

	private File file;
	/**
	 * When true, buildBook also reads every text item's body into its ManifestItem.
	 */
	private boolean loadContent = false;

	public EpubParser(File file, boolean loadContent) {
		this.file = file;
		this.loadContent = loadContent;
	}

	private Container parseContainer(InputStream input) throws IOException {
		Container c = new Container();

		try {
			XmlReader.parse(input, c);
		} catch (ParserConfigurationException ex) {
			// Parser errors are rethrown as IOException carrying only the message, so callers
			// handle one exception type.
			throw new IOException(ex.getMessage());
		} catch (SAXException ex) {
			throw new IOException(ex.getMessage());
		}

		return c;
	}

	/**
	 * Opens the zip anew on each call and closes it in the finally block. Returns the entry as
	 * text, or null when the entry is missing or any step throws.
	 */
	public static String readEntry(File file, String itemPath) {

		String content = null;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(file);
			ZipEntry ze;

			ze = zipFile.getEntry(itemPath);

			if (ze != null) {
				InputStream input = zipFile.getInputStream(ze);

				if (input != null) {
					content = readStream(input);
					input.close();
					// Returning inside try still runs the finally block, so the zip is closed on
					// this path too.
					return content;
				}
			}
		} catch (Exception e) {

			Log.i("EPubParser", "parseItemContent()", e);
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException ignore) {
				}
			}
		}

		return null;
	}

	private void parseOpf(InputStream input, OpfPackage book, String root)
			throws ValidationException {
		// Any failure while creating the parser or parsing surfaces as a ValidationException
		// carrying the original message.
		try {
			SAXParserFactory saxf = SAXParserFactory.newInstance();
			// OpfHandler matches on localName, which only a namespace-aware parser fills
			saxf.setNamespaceAware(true);
			SAXParser sp = saxf.newSAXParser();
			XMLReader xmlReader = sp.getXMLReader();

			OpfHandler h = new OpfHandler(book);
			xmlReader.setContentHandler(h);
			xmlReader.parse(new InputSource(input));
			// Items are taken only after the whole document is parsed, since spine entries are
			// resolved against the full manifest.
			book.setManifest(h.getManifestItems());
			book.setTextItems(h.getTextItems());

		} catch (Exception e) {
			throw new ValidationException(e.getMessage());
		}
	}

	private OpfPackage buildBook() throws ValidationException, IOException {
		// One zip handle serves every read below and is closed in the finally block, including
		// when validation throws.
		ZipFile zipFile = new ZipFile(file);
		try {
		ZipEntry ze;

		// Only the presence of the entry is checked; its content is never read.
		ze = zipFile.getEntry("mimetype");

		if (ze == null) {
			throw new ValidationException("Missing mimetype file");
		}

		ze = zipFile.getEntry("META-INF/container.xml");
		if (ze == null) {
			throw new ValidationException("Missing container file");
		}

		InputStream input = zipFile.getInputStream(ze);
		Container container = parseContainer(input);
		input.close();

		String rootPath = container.getRootPath();

		// An empty or absent root path means the container named no package file.
		if (rootPath == null || rootPath.length() == 0) {
			throw new ValidationException("No content file");
		}

		ze = zipFile.getEntry(rootPath);

		if (ze == null) {
			throw new ValidationException("Missing OPF file");
		}

		// directory of the OPF file, used as prefix for the item hrefs
		String basePath = "";

		// basePath keeps everything up to and including the last slash, e.g. OEBPS/content.opf
		// gives OEBPS/, while a root-level content.opf gives an empty prefix.
		int pos = rootPath.lastIndexOf("/");
		if (pos != -1) {
			basePath = rootPath.substring(0, pos + 1);
		}

		OpfPackage book = new OpfPackage();

		book.setBasePath(basePath);

		input = zipFile.getInputStream(ze);
		parseOpf(input, book, basePath);
		input.close();

		if (loadContent) {
			for (Object obj : book.getTextItems()) {
				ManifestItem mnfItem = (ManifestItem) obj;
				ze = zipFile.getEntry(basePath + mnfItem.getHref());
				// A text item whose entry is missing keeps null content.
				if (ze != null) {
					input = zipFile.getInputStream(ze);
					mnfItem.setContent(readStream(input));
					input.close();
				}
			}
		}

		return book;
		} finally {
			zipFile.close();
		}
	}

	private static String readStream(InputStream input) throws IOException {
		// Decodes with the platform default charset and rejoins lines with \n, so every line, the
		// last included, ends in \n and \r\n endings become \n.
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		String line;
		StringBuilder s = new StringBuilder();

		while ((line = reader.readLine()) != null) {
			s.append(line).append("\n");
		}

		return s.toString();
	}

	/**
	 * Any failure is logged and then rethrown unchanged to the caller.
	 */
	public OpfPackage parse() throws ValidationException, IOException {
		try {
			return buildBook();
		} catch (Exception e) {
			Log.e("EPubParser", "parse()", e);
			throw e;
		}

	}
}
