/*
 * Receives results from background content tasks and turns them into speak-list entries and short
 * toasts.
 */
package com.altavan.vBookPro.ui.web;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.altavan.vBook.bookmark.BookEntry;
import com.altavan.vBookPro.R;

/**
 * Runs on the thread that created it, so background tasks post results here to touch the speak
 * list and show toasts. What 100 carries is a String[] of {title, text}; 101 and 102 carry the page
 * title as a String.
 */
class WebMenuHandler extends Handler {
    WebMenuHandler(WebWidget webwidget) {
        webWidget = webwidget;
    }

    final WebWidget webWidget;

    /**
     * Message ids must match the what values that the tasks use in obtainMessage; any other value
     * is ignored.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            String[] params = (String[]) msg.obj;
            // Each message 100 adds one BookEntry to the host's speak list, before its toast is
            // shown.
            webWidget.host.getSpeakList().add(new BookEntry(params[0], params[1]));
            String msgText = webWidget.host.getActivity().getResources()
                    .getText(R.string.speak_task_added)
                    + " : " + params[0];
            // Long messages are cut to 40 characters: the first 37 plus "...". For example, a
            // 55-character text becomes 37 characters followed by the dots.
            if (msgText.length() > 40)
                msgText = msgText.substring(0, 37) + "...";

            Toast.makeText(webWidget.host.getActivity(), msgText, Toast.LENGTH_SHORT)
                    .show();
        } else if (msg.what == 101) {
            // Messages 101 and 102 build the same saved-content toast.
            String msgText = webWidget.host.getActivity().getResources()
                    .getText(R.string.offline_content_saved)
                    + " : " + (String) msg.obj;
            if (msgText.length() > 40)
                msgText = msgText.substring(0, 37) + "...";

            Toast.makeText(webWidget.host.getActivity(), msgText, Toast.LENGTH_SHORT)
                    .show();

        } else if (msg.what == 102) {
            String msgText = webWidget.host.getActivity().getResources()
                    .getText(R.string.offline_content_saved)
                    + " : " + (String) msg.obj;
            if (msgText.length() > 40)
                msgText = msgText.substring(0, 37) + "...";

            Toast.makeText(webWidget.host.getActivity(), msgText, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
