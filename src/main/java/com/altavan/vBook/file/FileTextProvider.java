/*
 * Loads the whole file into one string when restoreBookmark is called, using the bookmark's
 * encoding or a detected one, and reports progress while decoding. readText and getLength then
 * work on that string, so restoreBookmark must run first; until then getLength returns 0.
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

public class FileTextProvider implements TextSource, TextDocument {

	private String encoding;

	private String text;

	private File file;

	public FileTextProvider(File file) {
		if (file == null || !file.isFile()) {
			throw new IllegalArgumentException("Invalid file");
		}
		this.file = file;
	}

	private String loadText(ProgressListener listener) {
		int lastProgress = 10;

		if (encoding == null) {
			encoding = FileUtils.detectEncoding(file);
		}

		InputStreamReader in = null;
		try {
			char buffer[] = new char[1024];
			// A null or empty encoding falls back to the platform's default charset.
			if (encoding != null && encoding.length() != 0) {
				in = new InputStreamReader(new FileInputStream(file), encoding);
			} else {
				in = new InputStreamReader(new FileInputStream(file));
			}

			// Half the byte length serves as the estimate of the character count; the minimum of 1
			// avoids dividing by zero for an empty file.
			long fileSize = Math.max(file.length() / 2, 1);
			StringBuilder sb = new StringBuilder();

			int read;
			while ((read = in.read(buffer)) > 0) {
				sb.append(buffer, 0, read);
				if (listener != null) {
					int progress = (int) (sb.length() * 100 / fileSize);
					if (progress >= 100) {
						progress = 99;
					}
					// Reports only when progress passes a threshold that starts at 10 and rises by
					// 10 per report. For example, a jump to 45 is reported, and the next report
					// comes once progress passes 20.
					if (progress > lastProgress) {
						listener.onProgress(progress);
						lastProgress += 10;
						if (lastProgress > 99) {
							lastProgress = 99;
						}
					}
				}
			}

			if (listener != null) {
				listener.onProgress(100);
			}

			Log.d("FileTextProvider", "Load " + sb.length() + " chars ");
			return sb.toString();
		} catch (IOException ex) {
			Log.e("FileTextProvider", "fillBuffer", ex);
			// A read error yields an empty text, so getLength returns 0.
			return "";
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
		text = loadText(listener);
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
		// Only ranges lying wholly inside the text are served: with 100 chars, readText(90, 20)
		// returns an empty string, not the last 10.
		if (start < 0 || minChars <= 0 || (start + minChars) > text.length()) {
			return "";
		}
		return text.substring(start, start + minChars);
	}

	public int getLength() {
		return text != null ? text.length() : 0;
	}

}
