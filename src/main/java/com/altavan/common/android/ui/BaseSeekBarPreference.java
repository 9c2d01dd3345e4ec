/*
 * Shows an integer preference as a seek bar row with title, minimum, maximum and current value
 * labels, and stores the value as the user drags. The upper limit comes from the android:max XML
 * attribute, and formatValue renders every label. onCreateView attaches the listener, while
 * onBindView fills the labels and caches valueView for onProgressChanged.
 */
package com.altavan.common.android.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altavan.vBookPro.R;

public class BaseSeekBarPreference extends Preference implements
        SeekBar.OnSeekBarChangeListener {

    private int max;
    private TextView valueView;
    private TextView minView;
    private TextView maxView;

    public BaseSeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseSeekBarPreference(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        // Read parameters from XML
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", getDefaultMax());
    }

    protected int getDefaultMax() {
        return 100;
    }

    protected String formatValue(int value) {
        return Integer.toString(value);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
        bar.setMax(max);

        TextView nameText = (TextView) view.findViewById(R.id.seekBarTitle);
        nameText.setText(getTitle());

        minView = (TextView) view.findViewById(R.id.seekBarMin);
        maxView = (TextView) view.findViewById(R.id.seekBarMax);
        valueView = (TextView) view.findViewById(R.id.seekBarValue);

        minView.setText(formatValue(0));
        maxView.setText(formatValue(bar.getMax()));

        // With nothing stored yet the bar starts at half the range, e.g. max 100 gives 50.
        int value = getPersistedInt(max / 2);
        bar.setProgress(value);
        valueView.setText(formatValue(value));
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        SeekBar bar = (SeekBar) view.findViewById(R.id.seekBar);
        if (bar != null) {
            bar.setOnSeekBarChangeListener(this);
        }
        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromTouch) {
        // Only user drags are persisted, so the setProgress call in onBindView returns here
        // without writing the value back.
        if (!fromTouch) {
            return;
        }

        valueView.setText(formatValue(value));
        // The label always updates, but the value is stored only when the change listener accepts
        // it.
        if (callChangeListener(Integer.valueOf(value))) {
            persistInt(value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
