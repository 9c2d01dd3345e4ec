/*
 * Serves text from a file without loading the whole file. readText answers from a 5120-char window
 * of decoded characters when the request fits in it. Otherwise it goes through fillBuffer, which
 * reopens the file, skips to the offset and refills the window. Offsets count decoded characters,
 * not bytes. getLength decodes the file once to count characters and caches the result in
 * knownLength, which readText then uses to reject offsets past the end. The encoding is detected
 * on first use unless restoreBookmark set one earlier, so the bookmark must be restored before the
 * first read for its encoding to apply.
 */
package com.altavan.vBook.file;

import android.util.Log;

import com.altavan.common.android.ui.ProgressListener;
import com.altavan.common.android.ui.text.TextSource;
import com.altavan.common.util.FileUtils;
import com.altavan.vBook.Bookmark;
import com.altavan.vBook.document.TextDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileBufferTextProvider implements TextSource, TextDocument {
	/**
	 * -1 means the character count is not known yet; fillBuffer sets it when a skip runs out of
	 * data, and getLength sets it by counting.
	 */
	private int knownLength = -1;

	private char buffer[] = new char[1024 * 5];

	private int windowStart;

	/**
	 * Starting at -1 makes the cache check in readText fail for every valid request until the
	 * first fill.
	 */
	private int windowEnd = -1;

	private String encoding;

	private File file;

	public FileBufferTextProvider(File file) {
		if (file == null || !file.isFile()) {
			throw new IllegalArgumentException("Invalid file");
		}
		this.file = file;
	}

	private void fillBuffer(int pos) {
		if (encoding == null) {
			encoding = FileUtils.detectEncoding(file);
		}
		InputStreamReader in = null;
		try {
			in = new InputStreamReader(new FileInputStream(file), encoding);
			// A skip that returns fewer characters than asked is taken as end of data, and the
			// count reached becomes the known length.
			int skip = (int) in.skip(pos);
			if (skip < pos) { // no data
				knownLength = skip;
				windowEnd = windowStart = skip;
				return;
			} else {
				int read = in.read(buffer);
				windowStart = pos;
				// read returns -1 at end of stream, which leaves an empty window.
				windowEnd = windowStart + Math.max(read, 0);
				Log.d("FileBufferTextProvider", "Load " + read + " at offset "
						+ pos);
			}
		} catch (IOException ex) {
			Log.e("FileBufferTextProvider", "fillBuffer", ex);
			// On a read error the window collapses to empty at pos, so readText returns an empty
			// string instead of old buffer contents.
			windowEnd = windowStart = pos;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	public int resolvePage(int pageNo, int start) {
		return start;
	}

	public String getTitle() {
		return file.getName();
	}

	public void setProgressListener(ProgressListener listener) {
	}

	public TextSource getPage(int pageNo) {
		return this;
	}

	public void restoreBookmark(Bookmark bm, ProgressListener listener) {
		if (bm != null) {
			encoding = bm.getEncoding();
		}
		// Counting here caches knownLength before any read, so readText can reject offsets past
		// the end from the start.
		getLength();
	}

	public int getPageSpan() {
		return 1;
	}

	public File getFile() {
		return file;
	}

	public String getEncoding() {
		return this.encoding;
	}

	public String readText(int start, int minChars) {
		if (start < 0 || minChars <= 0) {
			return null;
		}
		// Cache hit example: with the window at 100..5220, readText(200, 50) copies
		// buffer[100..150).
		if (start >= windowStart && (start + minChars) <= windowEnd) {
			return new String(buffer, start - windowStart, minChars);
		} else if (knownLength >= 0 && knownLength <= start) {
			return null;
		} else {
			// Requests larger than the buffer are gathered chunk by chunk, and whole chunks are
			// appended. With minChars 6000 the loop appends 5120 and then another 5120, returning
			// 10240 chars. The loop stops early when a fill comes back shorter than the buffer.
			if (minChars > buffer.length) {
				// 一次读取太多，内容被分割，读取后一起返回
				StringBuilder reading = new StringBuilder();
				int left = minChars;
				while (true) {
					fillBuffer(start);
					reading.append(buffer, 0, windowEnd - windowStart);
					start = windowEnd;
					left -= windowEnd - windowStart;

					if (left <= 0 || (windowEnd - windowStart) < buffer.length) {
						break;
					}
				}
				return reading.toString();
			} else {
				fillBuffer(start);
				return new String(buffer, 0, (windowEnd - windowStart) < minChars ? (windowEnd - windowStart)
						: minChars);
			}
		}
	}

	public int getLength() {
		if (knownLength >= 0) {
			return knownLength;
		} else {
			if (encoding == null) {
				encoding = FileUtils.detectEncoding(file);
			}
			InputStreamReader in = null;
			try {
				in = new InputStreamReader(new FileInputStream(file), encoding);
				// Asks to skip as many characters as the file has bytes and keeps the count
				// actually skipped. After an IOException knownLength stays -1, so the next call
				// tries again.
				knownLength = (int) in.skip(file.length());
			} catch (IOException ex) {
				Log.e("FileBufferTextProvider", "length", ex);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception ignore) {
					}
				}
			}

			return knownLength;
		}
	}
}
