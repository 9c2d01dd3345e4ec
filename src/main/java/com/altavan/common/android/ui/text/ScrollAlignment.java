package com.altavan.common.android.ui.text;

/**
 * TOP and BOTTOM place the line's top or bottom edge at the top of the view.
 */
public enum ScrollAlignment {
    TOP,
    BOTTOM,
    REVERSE_BOTTOM, // aligns the bottom of the text line with the bottom of the view
    VISIBLE        // scrolls to the text line only if it is not fully visible
}
