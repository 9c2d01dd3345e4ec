/*
 * Plain LinearLayout subclass that adds no behaviour; the two-argument constructor lets layout XML
 * inflate it.
 */
package com.altavan.vBook.andriod.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MainView extends LinearLayout {

	public MainView(Context context) {
		super(context);
	}

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
