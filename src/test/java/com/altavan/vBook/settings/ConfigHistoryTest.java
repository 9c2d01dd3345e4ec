/*
 * Checks the reading history that Config keeps, and its round trip through SettingsManager.
 * Entries are added newest first, with one entry per file path, at most 200 entries, and a null
 * add is ignored. A saveConfig call writes config.xml, and a second SettingsManager on the same
 * activity reads back every bookmark field in the same order.
 */
package com.altavan.vBook.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.altavan.vBook.AppFiles;
import com.altavan.vBook.Bookmark;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reading history as Config keeps it and SettingsManager stores it in config.xml. */
@RunWith(RobolectricTestRunner.class)
public class ConfigHistoryTest {

    /**
     * Chapter and chapter position are derived from position so each entry carries distinct
     * values: position 10 gives chapter 1 and chapter position 5, and position 250 gives chapter 1
     * and 125.
     */
    private static Bookmark bookmark(String path, int position) {
        Bookmark b = new Bookmark("Book " + position, path, position, 1000);
        b.setChapter(position % 3);
        b.setChapterPosition(position / 2);
        b.setEncoding("GBK");
        return b;
    }

    @Test
    public void historyRoundTripsThroughConfigXml() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        SettingsManager settings = new SettingsManager(activity);
        // First start writes the bundled URL scripts out beside the app's files.
        assertTrue(AppFiles.getScriptsFile().isFile());
        assertNotNull(settings.getConfig().getScripts());

        // No chapter or encoding is set here, so the round trip also covers a bookmark left with
        // its defaults.
        Bookmark plain = new Bookmark("Web page", "/books/page.html", 5, 50);
        settings.getConfig().addHistory(bookmark("/books/a.txt", 10));
        settings.getConfig().addHistory(bookmark("/books/b.umd", 250));
        settings.getConfig().addHistory(plain);
        // This must come before the second SettingsManager is built, since that manager loads its
        // history from the file written here.
        settings.saveConfig();
        assertTrue(new File(activity.getFilesDir(), "config.xml").isFile());

        List saved = settings.getConfig().getHistory();
        List read = new SettingsManager(activity).getConfig().getHistory();
        assertEquals(3, read.size());
        // The lists are compared index by index, so the order must survive the file as well as the
        // values.
        for (int i = 0; i < saved.size(); i++) {
            Bookmark a = (Bookmark) saved.get(i);
            Bookmark b = (Bookmark) read.get(i);
            assertEquals(a.getName(), b.getName());
            assertEquals(a.getFilePath(), b.getFilePath());
            assertEquals(a.getPosition(), b.getPosition());
            assertEquals(a.getFileSize(), b.getFileSize());
            assertEquals(a.getChapter(), b.getChapter());
            assertEquals(a.getChapterPosition(), b.getChapterPosition());
            assertEquals(a.getEncoding(), b.getEncoding());
        }
    }

    @Test
    public void addHistoryPutsNewestFirstAndKeepsOnePerFile() {
        Config config = new Config();
        config.addHistory(bookmark("/a.txt", 1));
        config.addHistory(bookmark("/b.txt", 2));
        Bookmark again = bookmark("/a.txt", 3);
        config.addHistory(again);
        // Passing null must add nothing; the size check below stays at 2.
        config.addHistory(null);

        // Tracing the adds: a, then b, then a again gives [a(3), b], because the newer "/a.txt"
        // entry replaces the older one and goes to the front.
        assertEquals(2, config.getHistory().size());
        assertSame(again, config.getLatestBookmark());
        assertSame(again, config.findBookmark("/a.txt"));
        assertEquals("/b.txt", ((Bookmark) config.getHistory().get(1)).getFilePath());
    }

    @Test
    public void addHistoryDropsTheOldestPast200() {
        Config config = new Config();
        // Adding 205 entries drops the five oldest (book0 to book4), leaving book204 at index 0
        // and book5 at index 199.
        for (int i = 0; i < 205; i++) {
            config.addHistory(bookmark("/book" + i + ".txt", i));
        }
        assertEquals(200, config.getHistory().size());
        assertEquals("/book204.txt", config.getLatestBookmark().getFilePath());
        assertEquals("/book5.txt", ((Bookmark) config.getHistory().get(199)).getFilePath());
    }
}
