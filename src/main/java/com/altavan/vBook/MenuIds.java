package com.altavan.vBook;

import com.altavan.vBookPro.R;

/** The menus of the reader screen. */
public final class MenuIds {
	public static final int optionsMenu = R.menu.options_menu;
	public static final int textContextMenu = R.menu.text_context_menu;

	private MenuIds() {
	}
}
