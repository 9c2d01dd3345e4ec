package com.altavan.vBook.umd;

public interface UmdConstants {
	// Magic bytes at the start of a UMD file
	public static final byte[] HEADER = new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde};
	/**
	 * Only the length is used: a tag's length byte counts these five header bytes ahead of the
	 * payload.
	 */
	public static final byte[] TAG_BYTES = new byte[] {0x23, 0x0c, 0, 0x01, 9};
}
