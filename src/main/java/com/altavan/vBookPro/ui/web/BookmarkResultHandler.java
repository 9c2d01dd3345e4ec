/*
 * Shows a long toast when a message with what 100 arrives: one text if arg1 is 1 and the other
 * text for any other arg1 value.
 */
package com.altavan.vBookPro.ui.web;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.altavan.vBookPro.R;

class BookmarkResultHandler extends Handler {
    BookmarkResultHandler(AddBookmarkPage addbookmarkpage) {
        bookmarkPage = addbookmarkpage;
    }

    final AddBookmarkPage bookmarkPage;
 

    public void handleMessage(Message msg) {
        // Messages with any other what value are ignored and show no toast.
        switch (msg.what) {
        case 100:
            // arg1 carries the save result, and only the exact value 1 counts as saved.
            if (1 == msg.arg1)
                Toast.makeText(bookmarkPage, R.string.bookmark_saved,
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(bookmarkPage, R.string.bookmark_not_saved,
                        Toast.LENGTH_LONG).show();

        }
    }
}
