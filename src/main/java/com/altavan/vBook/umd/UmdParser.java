/*
 * Reads a UMD e-book stream into a UmdBook: after a fixed 4-byte header the stream is a run of '#'
 * tag records and '$' data blocks. Tags either set metadata or announce the type of the blocks
 * that follow; blocks supply chapter offsets, chapter titles or zlib-compressed text, which is
 * inflated into one shared output buffer. At the end that buffer is cut at the chapter offsets and
 * each piece decoded as UTF-16. The book is created with the parser and never reset, so a second
 * parse on one instance adds to the same book.
 */
package com.altavan.vBook.umd;

import android.util.Log;

import com.altavan.common.android.ui.ProgressListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class UmdParser implements UmdConstants {
	private UmdBook book = new UmdBook();
	private ByteArrayOutputStream output;
	private byte[] buffer;
	private ArrayList blockIds = new ArrayList();

	// Tag types that carry the number of the following data block
	private boolean isSectionType(int type) {
		return type == 131 ||
			type == 132 ||
			type == 129 ||
			type == 130 ||
			type == 135;
	}
	
	/**
	 * Little-endian read of up to four bytes, stopping early at the array end; the masks drop sign
	 * extension from the lower bytes, e.g. {0x34, 0x82} gives 0x8234, not a negative value.
	 */
	public static int readIntAt(byte[] bytes, int offset) {
		int result = bytes[offset] & 0xff;
		if (bytes.length > offset + 1)
			result |= (bytes[offset + 1] << 8) & 0xffff;
		if (bytes.length > offset + 2)
			result |= (bytes[offset + 2] << 16) & 0xffffff;
		if (bytes.length > offset + 3)
			result |= bytes[offset + 3] << 24;
		return result;
	}
	
	public static int readInt(byte[] bytes) {
		return readIntAt(bytes, 0);
	}
	
	/**
	 * Decodes bytes start to end-1 as little-endian UTF-16 via the Java charset name
	 * UnicodeLittle, so each character takes two bytes; returns null if that charset is
	 * unavailable.
	 */
	public static String decodeStringRange(byte[] bytes, int start, int end, boolean convertParagraphSeparator) {
		String result = null;
		try {
			result = new String(bytes, start, end - start, "UnicodeLittle");
			if (convertParagraphSeparator) {
				// Replace paragraph separator with \n
				result = result.replace('\u2029', '\n');
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("UmdParser", "Unsupported encoding");
		}
		
		return result;
	}
	
	public static String decodeString(byte[] bytes) {
		return decodeStringRange(bytes, 0, bytes.length, false);
	}
	
	/**
	 * Tag types 2 to 9 are strings, 11 and 12 little-endian ints, 1 a single byte; other types are
	 * ignored.
	 */
	private void applyInfoField(int type, byte[] data, InputStream is) {
		UmdInfo info = book.getInfo();
		if (1 == type) {
			info.setType(data[0]);
		} else if (2 == type) {
			info.setTitle(decodeString(data));
		} else if (3 == type) {
			info.setAuthor(decodeString(data));
		} else if (4 == type) {
			info.setPublisher(decodeString(data));
		} else if (5 == type) {
			info.setDate(decodeString(data));
		} else if (6 == type) {
			info.setDescription(decodeString(data));
		} else if (7 == type) {
			info.setCopyright(decodeString(data));
		} else if (8 == type) {
			info.setLanguage(decodeString(data));
		} else if (9 == type) {
			info.setIsbn(decodeString(data));
		} else if (11 == type) {
			info.setPageCount(readInt(data));
		} else if (12 == type) {
			info.setSize(readInt(data));
		}
	}
	
	private void handleBlock(int id, int type, byte[] data) throws IOException, DataFormatException {
		if (type == 131) {
			// Chapter offset table
			int[] offsets = toIntArray(data);
			for (int offset: offsets) {
				book.addChapter(new UmdChapter(offset));
			}
			return;
		} else if (type == 132) {
			// Chapter titles, each prefixed with its byte length
			int chapterNum = 0;
			int index = 0;
			// Titles are matched to chapters by position, so the offset block must come first;
			// extra titles are dropped. E.g. {4, 'A', 0, 'B', 0} sets chapter 0's title to "AB".
			while (index < data.length) {
				int size = data[index++] & 0xff;
				String title = decodeStringRange(data, index, index + size, false);
				if (chapterNum < book.getChapterCount()) {
					UmdChapter chapter = book.getChapter(chapterNum);
					chapter.setTitle(title);
				}
				index += size;
				chapterNum++;
			}
			return;
		} else if (type == -1 || type == 10 || type == 241) {		// compressed content
			// Type -1 is set by readBody after a title block, so later untagged blocks land here
			// too.
			blockIds.add(id);
			inflateBlock(data);
		} else if (type == 129) {
			toIntArray(data);
		}
	}
	
	private void readBody(InputStream is, ProgressListener pl) throws IOException, DataFormatException {
		byte[] b = new byte[4];
		byte[] header = new byte[HEADER.length];
		int tagLength = 0;
		byte[] blockData;
		boolean inTag = false;
		int type = 0;
		int index;
		int size;
		int blockNum = -1;
		
		// Read magic header
		if (is.read(header) != HEADER.length || !Arrays.equals(header, HEADER)) {
			throw new IOException("Wrong header");
		}
		
		int marker = 0;
		while ((marker = is.read()) !=-1) {
			if (marker == 0x23) {
				type = is.read();
				is.skip(2);
				// The length byte counts the 5 header bytes (marker, type, two skipped bytes,
				// length), so a length of 9 means a 4-byte payload.
				tagLength = is.read();
				if (tagLength > TAG_BYTES.length) {
					blockData = new byte[tagLength - TAG_BYTES.length];
					int read = is.read(blockData);
					if (read!=blockData.length) break;
					if (isSectionType(type)) {
						// The block number sits at payload offset 1 for type 130, 2 for 135 and 0
						// otherwise.
						if (type == 130) {
							blockNum = readIntAt(blockData, 1);
						} else if (type == 135) {
							blockNum = readIntAt(blockData, 2);
						} else {
							blockNum = readInt(blockData);
						}
						// The block number is checked against the next data block
						inTag = true;
						// continue skips the reset at the bottom of the loop, so inTag survives to
						// the next block.
						continue;
					} else {
						applyInfoField(type, blockData, is);
						// Type 1 means a text book
						if (type == 1 && book.getInfo().getType() != 1) {
							throw new IOException("Only UMD files that contains text are supported");
						}
					}
				}
			} else if (marker == 0x24) {
				if (is.read(b) != b.length) break;
				index = readInt(b);
				if (inTag && blockNum != -1 && index != blockNum) {
					Log.e("UmdParser", "Not matching block number: " + index + ", " + blockNum + ", " + type);
				}
				// Read data length
				if (is.read(b) != b.length) break;
				size = readInt(b);
				// The length includes the 9 header bytes ('$', index, length), e.g. 109 leaves 100
				// data bytes; 9 or less means an empty block and nothing more is read.
				if (size > 9) {
					size -= 9;
					// Skip blocks of these types
					if (type == 130 || type == 135) {
						is.skip(size);
						inTag = false;
						continue;
					}
					blockData = readBlockData(is, size);
					if (blockData == null) break;
					handleBlock(index, type, blockData);
					// After the title block the type becomes -1, which handleBlock treats as
					// compressed text, so following blocks need no tag of their own.
					if (type == 132) {
						type = -1;
					}
				}
			} else {
				throw new IOException("Unknow bytes");
			}
			inTag = false;
		}
		
		if (pl!=null) pl.onProgress(50);
		
		output.flush();
		byte[] allContent = output.toByteArray();

		if (pl!=null) pl.onProgress(70);
		
		final int chapCount = book.getChapterCount();
		// Chapter i spans its offset up to the next chapter's offset, the last up to the end, e.g.
		// offsets 0 and 200 with 500 bytes give 0-200 and 200-500; an offset or end past the
		// content is logged and leaves that chapter's content null.
		for (int i=0; i < chapCount; i++) {
			UmdChapter chapter = book.getChapter(i);
			int start = chapter.getOffset();
			if (start < allContent.length) {
				int end;
				if (i < chapCount-1) {
					end = book.getChapter(i+1).getOffset();
				} else {
					end = allContent.length;
				}
				if (end <= allContent.length) {
					chapter.setContent(decodeStringRange(allContent, start, end, true));
				} else {
					Log.e("UmdParser", "Wrong end: " + end);
				}
			} else {
				Log.e("UmdParser", "Wrong offset: " + start);
			}
		}
		
		if (pl!=null) pl.onProgress(90);
	}
	
	// Reads a data block of the given length, growing only with the bytes actually present
	private static byte[] readBlockData(InputStream is, int size) throws IOException {
		byte[] chunk = new byte[8192];
		ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(size, chunk.length));
		int remaining = size;
		while (remaining > 0) {
			int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
			// Returns null when the stream ends before size bytes arrive.
			if (n == -1) {
				return null;
			}
			data.write(chunk, 0, n);
			remaining -= n;
		}
		return data.toByteArray();
	}
	
	/**
	 * Little-endian ints from each full 4 bytes; trailing 1 to 3 bytes are ignored, e.g. 10 bytes
	 * give 2 values.
	 */
	public static int[] toIntArray(byte[] data) {
		int[] result = new int[data.length / 4];
		ByteBuffer buff = ByteBuffer.wrap(data);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		for (int i=0; i < result.length; i++) {
			result[i] = buff.getInt();
		}
		return result;
	}
	
	/**
	 * Each block is a complete zlib stream with its own Inflater, appended to the shared output;
	 * the 8 KB buffer is reused across blocks.
	 */
	private void inflateBlock(byte[] content) throws IOException, DataFormatException {
		Inflater dec = new Inflater();
		try {
			dec.setInput(content);
			int len;
			while (!dec.finished()) {
				if (buffer == null) {
					buffer = new byte[8192];
				}
				len = dec.inflate(buffer);
				// Without this check a truncated block would loop forever, as inflate keeps
				// returning 0.
				if (len == 0 && (dec.needsInput() || dec.needsDictionary())) {
					throw new DataFormatException("Incomplete compressed block");
				}
				output.write(buffer, 0, len);
			}
		} finally {
			dec.end();
		}
		output.flush();
	}
	
	public UmdBook parseFile(File file, ProgressListener pl) throws IOException {
		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(file));
			return parseStream(is, pl);
		} finally {
			if (is!=null) {
				is.close();
			}
		}
	}
	
	/**
	 * output must exist before readBody, since inflateBlock writes into it; a corrupt compressed
	 * block surfaces as an IOException carrying only the message.
	 */
	public UmdBook parseStream(InputStream is, ProgressListener pl) throws IOException {
		output = new ByteArrayOutputStream();
		try {
			readBody(is, pl);
			return book;
		} catch (DataFormatException e) {
			throw new IOException(e.getMessage());
		} finally {
			if (output!=null) {
				output.close();
			}
		}
	}
}
