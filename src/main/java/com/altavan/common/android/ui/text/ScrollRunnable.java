/*
 * Carries a load's scroll target, alignment and callback from loadText to onLoadComplete, which
 * runs when the view handles the posted message on the main thread.
 */
package com.altavan.common.android.ui.text;

class ScrollRunnable implements Runnable {
    private final int target;
    private final ScrollAlignment alignment;
    private final Runnable callback;
    final BufferedTextView view;

    ScrollRunnable(BufferedTextView view, int target, ScrollAlignment alignment, Runnable callback) {
        this.view = view;
        this.target = target;
        this.alignment = alignment;
        this.callback = callback;
    }

    @Override
    public void run() {
        view.onLoadComplete(target, alignment, callback);
    }
}
