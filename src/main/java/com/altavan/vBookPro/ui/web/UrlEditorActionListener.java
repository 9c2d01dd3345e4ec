/*
 * Loads the address typed in the title bar when the keyboard's go action or an Enter key press
 * arrives.
 */
package com.altavan.vBookPro.ui.web;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class UrlEditorActionListener implements TextView.OnEditorActionListener {
    UrlEditorActionListener(TitleBar titlebar) {
        titleBar = titlebar;
    }

    final TitleBar titleBar;

    /**
     * The method returns true in every case, so each editor action counts as handled.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // go action, or key press without an IME action
        if (actionId == EditorInfo.IME_ACTION_GO
                || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event
                        .getAction() == KeyEvent.ACTION_DOWN)) {
            // The keyboard is hidden and focus is cleared before loading, so the soft keyboard
            // does not stay over the page.
            InputMethodManager imm = (InputMethodManager) titleBar.browser
                    .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(titleBar.urlField.getWindowToken(), 0);
            v.clearFocus();
            titleBar.loadEnteredUrl();
            return true;
        }
        return true;
    }

}
