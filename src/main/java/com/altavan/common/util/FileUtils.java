/*
 * Static helpers for file handling: stepping to the previous or next readable file in a folder,
 * clearing and creating directories, reading and writing text, and guessing a text file's charset.
 * Neighbour lookup lists the folder through ExtensionFilter with getSupportedExtensions, so which
 * files it steps over depends on the app edition. Encoding detection first checks the leading
 * bytes for a byte-order mark, then falls back to the universalchardet detector, and finally to
 * GBK. The methods keep no state, and readString reads from a stream it does not close.
 */
package com.altavan.common.util;

import android.util.Log;

import org.mozilla.universalchardet.UniversalDetector;

import com.altavan.vBook.AppState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

public class FileUtils {
	/**
	 * Anything at the path that is not a directory is deleted first; mkdir then makes only the
	 * last level, so a missing parent makes it fail and return null.
	 */
	public static File ensureDirectory(String dirname) {
		File dir = new File(dirname);
		if (!dir.exists() || !dir.isDirectory()) {
			if (dir.exists()) {
				dir.delete();
			}
			if (dir.mkdir()) {
				return dir;
			}
		}
		return null;
	}

	public static File getPreviousFile(File file) {
		File newFile = null;
		if (file != null && file.isFile() && file.exists()) {
			File parentDir = file.getParentFile();
			// Directories are excluded, and the current file must itself carry a supported
			// extension, or it is not in the list and the result is null.
			FileFilter fileFilter = new ExtensionFilter(getSupportedExtensions(), true);
			File[] files = parentDir.listFiles(fileFilter);
			newFile = findAdjacentFile(files, file, false);
		}
		return newFile;
	}

	/**
	 * Same as getPreviousFile but steps forward.
	 */
	public static File getNextFile(File file) {
		File newFile = null;
		if (file != null && file.isFile() && file.exists()) {
			File parentDir = file.getParentFile();
			FileFilter fileFilter = new ExtensionFilter(getSupportedExtensions(), true);
			File[] files = parentDir.listFiles(fileFilter);
			newFile = findAdjacentFile(files, file, true);
		}
		return newFile;
	}

	/**
	 * Sorts a copy of the listing by name and steps one place from the current file without
	 * wrapping: with a.txt, b.txt, c.txt, b.txt gives c.txt forward and a.txt backward, while
	 * c.txt forward gives null.
	 */
	private static File findAdjacentFile(File[] files, File file, boolean isNext) {
		File newFile = null;
		if (files != null && files.length != 0) {
			// Sort the file list in alphabetical order
			ArrayList<File> fileArray = new ArrayList<File>();
			for (int i = 0; i < files.length; i++) {
				fileArray.add(files[i]);
			}
			Collections.sort(fileArray, new FileNameComparator());
			int curIndex = -1;
			for (int i = 0; i < fileArray.size(); i++) {
				// File equality compares paths; entries listed from the file's own parent share
				// its path prefix, so the match works.
				if (file.equals(fileArray.get(i))) {
					curIndex = i;
					break;
				}
			}

			// curIndex stays -1 when the file is not among the listed entries, and null is
			// returned.
			if (curIndex != -1) {
				int newIndex = -1;
				if (isNext) {
					newIndex = curIndex + 1;
					if (newIndex >= 0 && newIndex < fileArray.size()) {
						newFile = fileArray.get(newIndex);
					}
				} else {
					newIndex = curIndex - 1;
					if (newIndex >= 0 && newIndex < fileArray.size()) {
						newFile = fileArray.get(newIndex);
					}
				}
			}
		}
		return newFile;
	}

	/**
	 * Deletes only regular files directly inside dir, leaving subdirectories and their contents;
	 * the result holds just the files whose delete succeeded, and is empty for a null, missing or
	 * non-directory argument.
	 */
	public static File[] deleteFilesIn(File dir) {
		File[] deleted;
		if (dir != null && dir.exists() && dir.isDirectory()) {
			ArrayList<File> deletedList = new ArrayList<File>();
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile() && files[i].delete()) {
						deletedList.add(files[i]);
					}
				}
			}
			deleted = deletedList.toArray(new File[deletedList.size()]);
		} else {
			deleted = new File[0];
		}
		return deleted;
	}

	public static File[] createDirectories(File dir) throws IOException {

		ArrayList<File> dirs = new ArrayList<File>();
		File currentDir = dir;
		while (!currentDir.exists()) {
			// Inserting at the front keeps the list outermost first, so each mkdir below finds its
			// parent already made.
			dirs.add(0, currentDir);
			currentDir = currentDir.getParentFile();
		}
		// currentDir is now the nearest existing ancestor; if it is a file, nothing can be created
		// under it.
		if (!currentDir.isDirectory()) {
			throw new IOException("file already exists: " + currentDir.getPath());
		}

		for (File missingDir : dirs) {
			missingDir.mkdir();
		}

		// Returns the directories that were missing, outermost first; an already existing dir
		// gives an empty array.
		return dirs.toArray(new File[dirs.size()]);
	}

	//------------------------
	// Read or Write file
	public static String readFileText(final File file) throws IOException {
		// Returns null for a missing file; otherwise the whole content decoded as UTF-8 through
		// readString.
		String fileText = null;
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new BufferedInputStream(new FileInputStream(file));
				fileText = readString(in);
			} finally {
				if (in != null) {
					in.close();
				}
			}
		}
		return fileText;
	}

	public static String readString(final InputStream in) throws IOException {
		return readString(in, null);
	}

	/**
	 * Reads to end of stream in 512-char chunks; a null stream gives null and a null encoding
	 * means UTF-8. The stream is not closed here, so the caller owns it.
	 */
	public static String readString(final InputStream in, String encoding) throws IOException {
		String text = null;
		if (in != null) {
			if (encoding == null) {
				encoding = "utf-8";
			}
			StringBuilder buffer = new StringBuilder();
			InputStreamReader inReader = new InputStreamReader(in, encoding);
			char[] charBuffer = new char[512];
			int pos = inReader.read(charBuffer);
			while (pos > 0) {
				buffer.append(charBuffer, 0, pos);
				pos = inReader.read(charBuffer);
			}
			text = buffer.toString();
		}
		return text;
	}

	/**
	 * A byte-order mark decides first; otherwise the file is fed to the detector in 512-byte
	 * chunks, stopping early once the detector reports it is done.
	 */
	public static String detectEncoding(final File file) {
		// Read Header Encoding First
		String encoding = readHeaderEncoding(file);
		if (encoding != null) {
			return encoding;
		}

		UniversalDetector detector = new UniversalDetector(null);
		byte[] buf = new byte[512];
		InputStream in = null;
		int len = 0;
		try {
			in = new FileInputStream(file);
			len = in.read(buf);
			while (len > 0 && !detector.isDone()) {
				detector.handleData(buf, 0, len);
				len = in.read(buf);
			}
			// dataEnd comes before getDetectedCharset so a guess is made from the data seen even
			// when the detector never reported done.
			detector.dataEnd();
			encoding = detector.getDetectedCharset();
			// GB18030 is reported as GBK. Plain ASCII leaves the detector without an answer, which
			// FileBufferTextProvider cannot open a reader with; it takes the default GBK too.
			if (encoding == null || "GB18030".equals(encoding)) {
				encoding = "GBK";
			}
		} catch (IOException e) {
			// ignore and use default GBK
			encoding = "GBK";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return encoding;
	}

	/**
	 * Reads at most the first 10 bytes; fewer than 2 bytes, or an I/O error such as a missing
	 * file, gives null, so detectEncoding falls through to the detector.
	 */
	private static String readHeaderEncoding(final File file) {
		String encoding = null;
		byte[] buffer = new byte[10];
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			int len = in.read(buffer);
			if (len >= 2) {
				encoding = detectBomCharset(buffer);
			}
		} catch (IOException e) {
			Log.e("FileUtils", "readHeader", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return encoding;
	}

	/**
	 * Checks run in order and the first match wins.
	 */
	private static String detectBomCharset(byte[] header) {
		String charset = null;
		if (header.length >= 2) {
			// Java bytes are signed, so the marks are compared against casts such as (byte) 0xFF,
			// which is -1.
			if (header[0] == (byte) 0xFF && header[1] == (byte) 0xFE) {
				charset = "Unicode";
				Log.i("FileUtils", "Unicode header");
			} else if (header[0] == (byte) 0xFE && header[1] == (byte) 0xFF) {
				charset = "UTF-16";
				Log.i("FileUtils", "UTF-16 header");
			} else if (header.length > 2 && header[0] == (byte) 0xEF && header[1] == (byte) 0xBB
					&& header[2] == (byte) 0xBF) {
				// EF BB BF is the UTF-8 byte-order mark.
				charset = "UTF-8";
				Log.i("FileUtils", "UTF-8 header 1");
			} else if (header.length > 3 && header[0] == (byte) 0xE3 && header[1] == (byte) 0x80
					&& header[2] == (byte) 0x80 && header[3] == (byte) 0xE3) {
				charset = "UTF-8";
				Log.i("FileUtils", "UTF-8 header 2");
			} else if (header.length > 1 && header[0] >= (byte) 0x81 && header[0] <= (byte) 0xFE
					&& header[1] >= (byte) 0x40 && header[1] <= (byte) 0xFE) {
				charset = "GBK";
				Log.i("FileUtils", "GBK: " + header[0] + ", " + header[1]);
			}
		}
		return charset;
	}

	/**
	 * Null text leaves the file untouched; otherwise the file is overwritten with the text encoded
	 * in the platform default charset.
	 */
	public static void writeText(String text, File file) throws IOException {
		if (text != null) {
			OutputStream outStream = null;
			try {
				outStream = new BufferedOutputStream(new FileOutputStream(file));
				outStream.write(text.getBytes());
				outStream.flush();
			} finally {
				if (outStream != null) {
					outStream.close();
				}
			}
		}
	}

	/**
	 * The argument order differs from the other writeText; a null encoding falls back to the
	 * platform default charset, and closing the writer also closes the file stream.
	 */
	public static void writeText(File file, String text, String encoding) throws IOException {
		OutputStreamWriter writer = null;
		try {
			if (encoding != null) {
				writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)), encoding);
			} else {
				writer = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file)));
			}
			writer.write(text);
			writer.flush();
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}

	/**
	 * Copies bytes in 512-byte chunks, overwriting dst; the streams are closed in finally even
	 * when the copy throws.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(src));
			out = new BufferedOutputStream(new FileOutputStream(dst));
			byte[] buffer = new byte[512];
			int len = in.read(buffer);
			while (len > 0) {
				out.write(buffer, 0, len);
				len = in.read(buffer);
			}
			out.flush();
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	//------------------------
	// Edition

	public static String[] getSupportedExtensions() {
		String[] supportedExtensions;
		// Each call builds a fresh array; extensions carry the leading dot and ExtensionFilter
		// matches them ignoring case. Editions reporting built-in TTS leave out .html and .htm.
		if (AppState.getEdition().isTtsBuiltIn()) {
			supportedExtensions = new String[] { ".txt", ".umd", ".epub" };
		} else {
			supportedExtensions = new String[] { ".txt", ".umd", ".epub", ".html", ".htm" };
		}
		return supportedExtensions;
	}
}
