/*
 * A toggle bar that also shows its star check box and lets code set the star without firing the
 * listener.
 */
package com.altavan.vBookPro.ui.web;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

import com.altavan.vBookPro.R;

public class StarToggleBar extends ToggleBar {
    private CompoundButton starCheckBox;
    private CompoundButton.OnCheckedChangeListener checkedListener;
    
	StarToggleBar(Context context) {
		super(context);

		starCheckBox = (CompoundButton) findViewById(R.id.star);
		starCheckBox.setVisibility(View.VISIBLE);
	}

    /**
     * The listener is removed while setChecked runs, so a change made by code does not count as a
     * user toggle. The listener is then restored.
     */
    void setStarred(boolean starred) {
        starCheckBox.setOnCheckedChangeListener(null);
        starCheckBox.setChecked(starred);
        starCheckBox.setOnCheckedChangeListener(checkedListener);
      }
}
