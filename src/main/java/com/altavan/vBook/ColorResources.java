package com.altavan.vBook;

import com.altavan.vBookPro.R;

/** Colour and icon resources of the reader. */
public final class ColorResources {
	public static final int dayHighlight = R.color.day_highlight;
	public static final int parentFolder = R.drawable.icon_parent_folder;
	public static final int folder = R.drawable.icon_folder;
	public static final int audioFile = R.drawable.icon_audio_file;
	public static final int imageFile = R.drawable.icon_image_file;
	public static final int file = R.drawable.icon_file;
	public static final int dialogIcon = R.drawable.icon_dialog;

	private ColorResources() {
	}
}
