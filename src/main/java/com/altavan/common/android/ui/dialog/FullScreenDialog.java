/*
 * Dialog base with helpers for subclasses: fillScreen stretches the window to its parent's size,
 * and initContent sets a layout under a gray title bar with a left icon. Both constructors
 * register the dialog as its own dismiss listener, and onClick and onContextReady are empty hooks
 * for subclasses to override.
 */
package com.altavan.common.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;

import com.altavan.vBookPro.R;

public class FullScreenDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private boolean fullScreen;

    public FullScreenDialog(Context context) {
        super(context);
        bindDismissListener(context);
    }

    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
        bindDismissListener(context);
    }

    protected void fillScreen() {
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    /**
     * Sets the content layout with a gray title bar and a left title icon.
     */
    protected void initContent(int layoutId) {
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        View titleBackground = getWindow().findViewById(android.R.id.title);
        if (titleBackground != null) {
            ViewParent titleBarParent = titleBackground.getParent();
            if ((titleBarParent != null) && (titleBarParent instanceof View)) {
                ((View) titleBarParent).setBackgroundResource(android.R.color.darker_gray);
            }
        }
        setContentView(layoutId);
        // The left icon drawable is set after setContentView, once the requested feature is in
        // place.
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon_dialog);
    }

    protected void bindDismissListener(Context context) {
        setOnDismissListener(this);
    }

    protected void onContextReady(Context context) {
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Called because bindDismissListener registered this dialog for its own dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dismiss();
    }
}
