package com.altavan.vBookPro.ui.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.altavan.vBookPro.R;

/**
 * A bar of toggles; its star check box is hidden until a bar shows it.
 */
public class ToggleBar extends LinearLayout {
	ToggleBar(Context context) {
		super(context);
		// The layout's views are added as children of this bar itself.
		LayoutInflater.from(context).inflate(R.layout.toggle_bar, this);
	}
}
