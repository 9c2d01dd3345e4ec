/*
 * Drives the reader activity end to end under Robolectric, on books written into a temporary
 * folder: plain text, EPUB zips, and UMD files built byte by byte here. start builds and resumes
 * the activity, with an optional view intent. The helpers read back what a user would see: the
 * title, the text view, its highlight span and the status texts. Loading and speech run on other
 * threads, so checks wait through until, which alternates real sleeps with main-looper work. Only
 * one activity is live at a time: close tears it down before a test starts another, and again
 * after each test.
 */
package com.altavan.vBook.andriod;

import static java.nio.charset.StandardCharsets.UTF_16LE;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.altavan.common.android.ui.FileBrowser;
import com.altavan.vBook.AppFiles;
import com.altavan.vBook.andriod.ui.HistoryActivity;
import com.altavan.vBook.andriod.ui.ReaderActivity;
import com.altavan.vBook.andriod.ui.SettingsActivity;
import com.altavan.vBook.andriod.ui.view.HighlightTextView;
import com.altavan.vBookPro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Each reading job done as a user does it, through the launcher Activity, on books made here. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Five sentences on two lines; tests check the opening words and, when it is read aloud, that
     * the highlight moves on from where it stopped.
     */
    private static final String STORY = "Sentence 0 starts it. Sentence 1 goes on. Sentence 2 goes on.\n"
            + "Sentence 3 goes on. Sentence 4 ends it.\n";

    /**
     * The controller of the live activity, kept so that close can run its pause, stop and destroy
     * steps.
     */
    private ActivityController<ReaderActivity> launch;
    private ReaderActivity activity;

    @After
    public void close() {
        // The destroyed check lets a test call close between launches, while a second call on an
        // activity already torn down does nothing.
        if (launch != null && !activity.isDestroyed()) {
            launch.pause().stop().destroy();
        }
    }

    private ReaderActivity start(File book) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
        if (book != null) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(book));
        }
        // setup runs the activity up to resumed and visible, so tests can look up its views at
        // once.
        launch = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        return activity = launch.get();
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given span of Robolectric's clock,
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Books load and speech runs on other threads: lets them work until the condition holds. */
    private static void until(BooleanSupplier done) throws InterruptedException {
        // The condition is checked first. Each round then sleeps 5 ms of real time so loader and
        // speech threads advance, and runs 5 ms of looper work to deliver what they posted. A
        // condition still false after 20 seconds fails the test instead of hanging it.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); idle(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    private HighlightTextView text() {
        // The reading view has no id of its own; it is the first child of the text container.
        return (HighlightTextView) ((ViewGroup) activity.findViewById(R.id.textContainer)).getChildAt(0);
    }

    private String view(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void shows(String title, String text) throws InterruptedException {
        // A prefix match lets the page hold more than the test names; an empty text prefix waits
        // on the title alone.
        until(() -> view(R.id.titleView).equals(title) && text().getText().toString().startsWith(text));
    }

    private int highlight() {
        // Returns the start of the first background-colour span, which marks the spoken sentence,
        // or -1 when nothing is highlighted.
        CharSequence s = text().getText();
        BackgroundColorSpan[] spans = ((Spanned) s).getSpans(0, s.length(), BackgroundColorSpan.class);
        return spans.length == 0 ? -1 : ((Spanned) s).getSpanStart(spans[0]);
    }

    private boolean menu(int id) {
        // A fresh menu is created and prepared each time, so enabled states match the activity as
        // it is now; a disabled item gives false without being selected.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        return item.isEnabled() && activity.onOptionsItemSelected(item);
    }

    private void key(int code) {
        // Sends a down event and then an up event, as a hardware key press does, so handlers on
        // either edge get their event.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    private File file(String name, byte[] data) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * Builds a minimal EPUB. Chapter i goes into c0.html, c1.html and so on, with a manifest item,
     * a spine entry and a guide reference titled Part i. Then come the mimetype, the container
     * naming content.opf, and the package titled Epub Book.
     */
    private File epub(String name, String... chapters) throws IOException {
        File f = new File(tmp.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            StringBuilder items = new StringBuilder(), spine = new StringBuilder(), guide = new StringBuilder();
            for (int i = 0; i < chapters.length; i++) {
                items.append("<item id='c" + i + "' href='c" + i + ".html' media-type='application/xhtml+xml'/>");
                spine.append("<itemref idref='c" + i + "'/>");
                guide.append("<reference type='text' title='Part " + i + "' href='c" + i + ".html'/>");
                zip.putNextEntry(new ZipEntry("c" + i + ".html"));
                zip.write(("<html><body><p>" + chapters[i] + "</p></body></html>").getBytes(UTF_8));
            }
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write(("<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container'><rootfiles>"
                    + "<rootfile full-path='content.opf'/></rootfiles></container>").getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("content.opf"));
            zip.write(("<package xmlns='http://www.idpf.org/2007/opf'><metadata xmlns:dc='http://purl.org/dc/elements/1.1/'>"
                    + "<dc:title>Epub Book</dc:title></metadata><manifest>" + items + "</manifest><spine>" + spine
                    + "</spine><guide>" + guide + "</guide></package>").getBytes(UTF_8));
        }
        return f;
    }

    private static byte[] le(int... values) {
        // Packs each int as four little-endian bytes; callers may copy out only a leading part,
        // such as two or eight bytes.
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    private static void tag(ByteArrayOutputStream out, int type, byte[] data) {
        // A tag is five header bytes (0x23, the type, two zero bytes and one length byte), then
        // the data; the length counts the header too, so 3 data bytes give a length of 8.
        out.write(0x23);
        out.write(type);
        out.write(le(0), 0, 2);
        out.write(5 + data.length);
        out.write(data, 0, data.length);
    }

    private static void block(ByteArrayOutputStream out, int id, byte[] data) {
        // A block is 0x24, a four-byte id and a four-byte length, then the data; the length counts
        // the nine header bytes, so the 8 bytes of le(0, 20) make a block of 17.
        out.write(0x24);
        out.write(le(id, 9 + data.length), 0, 8);
        out.write(data, 0, data.length);
    }

    /** A UMD book of two chapters. */
    private File umd(String name, String one, String two) throws IOException {
        // The book is the four leading bytes, tag 1, and tag 2 with the title. Tag 131 carries the
        // id of block 0x1001, which holds chapter offsets, and tag 132 the id of block 0x1002,
        // which holds titles. Block 0x1003 holds the deflated text.
        ByteArrayOutputStream umd = new ByteArrayOutputStream();
        umd.write(new byte[] {(byte) 0x89, (byte) 0x9b, (byte) 0x9a, (byte) 0xde});
        tag(umd, 1, new byte[] {1, 0, 0});
        tag(umd, 2, "Umd Book".getBytes(UTF_16LE));
        tag(umd, 131, le(0x1001));
        // Chapter starts are byte offsets into the UTF-16LE text: the first chapter used by the
        // tests is 10 characters, so 20 bytes, giving offsets 0 and 20.
        block(umd, 0x1001, le(0, one.getBytes(UTF_16LE).length));
        tag(umd, 132, le(0x1002));
        ByteArrayOutputStream titles = new ByteArrayOutputStream();
        for (String t : new String[] {"Ch 1", "Ch 2"}) {
            // Each title is a one-byte byte count followed by its UTF-16LE bytes, so "Ch 1" is the
            // count 8 and then 8 bytes.
            titles.write(t.getBytes(UTF_16LE).length);
            titles.write(t.getBytes(UTF_16LE));
        }
        block(umd, 0x1002, titles.toByteArray());
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
            // Both chapters are compressed together as one zlib stream, so chapter bounds come
            // only from the offsets block.
            z.write((one + two).getBytes(UTF_16LE));
        }
        block(umd, 0x1003, packed.toByteArray());
        return file(name, umd.toByteArray());
    }

    @Test
    public void startsOnAnEmptyHistory() throws Exception {
        // A sticky battery broadcast of level 40 on a scale of 50 is there when the activity
        // starts, so the remain text should read 40 / 50 = 80%.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        start(null);
        idle(1000);
        assertEquals("80%", view(R.id.remainText));
        assertEquals("", view(R.id.titleView));
        assertEquals("", text().getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.statusBar).getVisibility());
        // With no book open the percent item is disabled, so menu returns false.
        assertFalse(menu(R.id.percentItem));
    }

    @Test
    public void opensABookChosenInTheFileBrowser() throws Exception {
        file("alpha.txt", STORY.getBytes(UTF_8));
        file("notes.doc", new byte[] {1});
        start(null);
        // A click on the title asks for a book through a file browser started for a result; the
        // test builds that browser itself and carries its result back.
        activity.findViewById(R.id.titleView).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
                new Intent(browse.intent).putExtra("filePath", tmp.getRoot().getPath())).setup().get();
        // ".." and the one book: other files are left out
        assertEquals(2, browser.getListView().getCount());
        // Choosing the book's row finishes the browser with a result.
        browser.getListView().performItemClick(null, 1, 1);
        assertTrue(browser.isFinishing());
        // receiveResult delivers the browser's result code and intent to the reader as its
        // activity result.
        shadowOf(activity).receiveResult(browse.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        shows("alpha.txt", "Sentence 0 starts it.");
    }

    @Test
    public void opensEachFormatFromAnIntent() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        shows("alpha.txt", "Sentence 0 starts it.");
        // close ends each launch, so the next intent opens in a new activity.
        close();
        start(epub("book.epub", "It begins.", "It ends."));
        shows("Epub Book", "It begins.");
        // The status message shows the guide title of the current chapter.
        assertEquals("Part 0", view(R.id.messageText));
        close();
        start(umd("book.umd", "First\u2029line", "Second chapter"));
        // The UMD title gets the file name in parentheses, and the paragraph separator in the text
        // shows as a newline.
        shows("Umd Book (book.umd)", "First\nline");
        assertEquals("Ch 1", view(R.id.messageText));
    }

    private static String lines(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append("Line ").append(i).append(" is read.\n");
        }
        return sb.toString();
    }

    @Test
    public void readsAloudWithTheSpokenSentenceHighlighted() throws Exception {
        // Thirty lines are more than one screen, so following the voice has to scroll the view.
        start(file("lines.txt", lines(30).getBytes(UTF_8)));
        shows("lines.txt", "Line 0");
        idle(1000);
        // The percent status as first laid out, compared below to show that it changes while
        // reading goes on.
        String status = view(R.id.percentStatusText);
        // The context item starts reading aloud from the current page.
        activity.onContextItemSelected(new RoboMenuItem(R.id.readFromPageItem));
        // The highlight must first pass offset 0 and then move on from there, so it is seen to
        // follow the speech.
        until(() -> highlight() > 0);
        int first = highlight();
        until(() -> highlight() > first);
        // the view follows the voice, and the status bar with it
        until(() -> !view(R.id.percentStatusText).equals(status));
        assertTrue(text().getScrollY() > 0);
    }

    @Test
    public void readsOnPastTheEndIntoTheNextChapterAndTheNextFile() throws Exception {
        // The text file lies in the same folder as the book, so after the book's last chapter
        // reading should go on into it.
        file("zz.txt", "The next file.".getBytes(UTF_8));
        start(epub("book.epub", "It begins.", "It ends."));
        shows("Epub Book", "It begins.");
        // The play key starts reading aloud without any menu.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Reading past Part 0 must first load Part 1 before it moves to the next file.
        until(() -> view(R.id.messageText).equals("Part 1") && text().getText().toString().startsWith("It ends."));
        shows("zz.txt", "The next file.");
    }

    @Test
    public void pagesByVolumeKeysAndFling() throws Exception {
        start(file("lines.txt", lines(200).getBytes(UTF_8)));
        shows("lines.txt", "Line 0");
        // Volume down turns a page forward and volume up turns it back, as measured by the scroll
        // offset.
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        idle(100);
        int page = text().getScrollY();
        assertTrue(page > 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        idle(100);
        assertEquals(0, text().getScrollY());
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // Down at y 400, a move to 300 after 10 ms, and up at 200 after 20 ms: an upward swipe
            // of 200 pixels in 20 ms that must fling beyond the page the key reached.
            text().dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, 160, 400 - 100 * i, 0));
        }
        // The fling runs over main-looper frames, so time must pass before the scroll is read.
        idle(500);
        assertTrue(text().getScrollY() > page);
    }

    @Test
    public void percentDialogMovesInTheBook() throws Exception {
        start(file("lines.txt", lines(200).getBytes(UTF_8)));
        shows("lines.txt", "Line 0");
        // The percent item opens a dialog whose end button jumps to the end of the book and closes
        // the dialog.
        assertTrue(menu(R.id.percentItem));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.endButton).performClick();
        assertFalse(dialog.isShowing());
        // The status text starts with the new percentage once the end of the book has loaded.
        until(() -> view(R.id.percentStatusText).startsWith("100%"));
    }

    @Test
    public void chapterDialogOpensTheChosenChapter() throws Exception {
        start(umd("book.umd", "First\u2029line", "Second chapter"));
        shows("Umd Book (book.umd)", "First");
        // a tap on the chapter title in the status bar
        activity.findViewById(R.id.messageText).performClick();
        // The dialog lists both UMD chapters, and item 1 opens the second one.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.chapter_list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        shows("Umd Book (book.umd)", "Second chapter");
        assertEquals("Ch 2", view(R.id.messageText));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void chapterTitlesKeepTheirSizeOnADenseScreen() throws Exception {
        // The same book as above, shown on an xhdpi screen of density 2.
        start(umd("book.umd", "First\u2029line", "Second chapter"));
        shows("Umd Book (book.umd)", "First");
        activity.findViewById(R.id.messageText).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.chapter_list);
        // 16sp is 32 pixels at density 2; the current chapter is 4 pixels larger
        assertEquals(36f, ((TextView) list.getAdapter().getView(0, null, list)).getTextSize(), 0.1f);
        assertEquals(32f, ((TextView) list.getAdapter().getView(1, null, list)).getTextSize(), 0.1f);
    }

    @Test
    public void sleepTimerEndsTheAppWhenItRunsOut() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        activity.findViewById(R.id.clockText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.timeOutBar)).setProgress(1);
        dialog.findViewById(R.id.okButton).performClick();
        idle(1000);
        // After OK, the clock text ends with the time left in parentheses, at 00:00 or 00:01 plus
        // seconds.
        assertTrue(view(R.id.clockText).matches(".*\\(00:0[01]:\\d\\d\\)"));
        assertFalse(activity.isFinishing());
        // Sixty seconds of looper time run out the timer with no real waiting; the activity then
        // finishes and its process is killed.
        idle(60000);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void historyListsTheBooksReadAndReopensOneAtItsPlace() throws Exception {
        File lines = file("lines.txt", lines(200).getBytes(UTF_8));
        start(lines);
        shows("lines.txt", "Line 0");
        menu(R.id.percentItem);
        ShadowDialog.getLatestDialog().findViewById(R.id.endButton).performClick();
        until(() -> view(R.id.percentStatusText).startsWith("100%"));
        close();
        start(umd("book.umd", "First\u2029line", "Second chapter"));
        shows("Umd Book (book.umd)", "First");
        close();
        // after a restart the last book opens again
        start(null);
        shows("Umd Book (book.umd)", "First");
        // The history arrives in an activity started for a result; row 1 holds lines.txt.
        assertTrue(menu(R.id.historyItem));
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open.intent).setup().get();
        ListView list = history.getListView();
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("lines.txt", ((TextView) row.findViewById(R.id.titleText)).getText().toString());
        list.performItemClick(null, 1, 1);
        shadowOf(activity).receiveResult(open.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        // The empty prefix waits only for the title; the offset check then shows that the book
        // reopened near its end.
        shows("lines.txt", "");
        until(() -> text().getCurrentOffset() > lines(150).length());
    }

    @Test
    public void aHistoryEntryRemovedWithoutChoosingStaysRemoved() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        shows("alpha.txt", "Sentence 0");
        close();
        start(umd("book.umd", "First\u2029line", "Second chapter"));
        shows("Umd Book (book.umd)", "First");
        menu(R.id.historyItem);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, open.intent).setup().get();
        idle(100);
        // the umd book enters the history when it is left; the alpha book is removed
        history.getListView().getChildAt(0).performLongClick();
        // The first item of the long-click dialog removes the entry, which leaves the list empty.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(0, history.getListView().getCount());
        // Finishing without choosing sends no book back, yet the removal must persist.
        history.finish();
        shadowOf(activity).receiveResult(open.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        close();
        start(null);
        menu(R.id.historyItem);
        // After a restart the history holds a single entry, so the alpha book stayed removed.
        assertEquals(1, ((List<?>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("History")).size());
    }

    @Test
    public void settingsChangesShowAtOnce() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        shows("alpha.txt", "Sentence 0");
        // Each preference change must reach the reader while the settings activity is still open,
        // with no restart of the reader.
        assertTrue(menu(R.id.settingsItem));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ListPreference) settings.findPreference("settings_fontSize")).setValue("28");
        // At the default screen density a font size of 28 gives 28 pixels.
        assertEquals(28f, text().getTextSize(), 0.1f);
        ((ListPreference) settings.findPreference("settings_theme")).setValue("NIGHT_MODE");
        assertEquals(Color.WHITE, text().getCurrentTextColor());
        ((CheckBoxPreference) settings.findPreference("settings_showStatus")).setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.statusBar).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fontSizeAndResizeKeepTheTextLoadedLaterInTheBook() throws Exception {
        // Three thousand lines make a file whose end, once jumped to, leaves text loaded from
        // later in the book rather than from its start.
        start(file("long.txt", lines(3000).getBytes(UTF_8)));
        shows("long.txt", "Line 0");
        menu(R.id.percentItem);
        ShadowDialog.getLatestDialog().findViewById(R.id.endButton).performClick();
        until(() -> view(R.id.percentStatusText).startsWith("100%"));
        String loaded = text().getText().toString();
        assertFalse(loaded.startsWith("Line 0 "));
        menu(R.id.settingsItem);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ListPreference) settings.findPreference("settings_fontSize")).setValue("28");
        idle(100);
        assertEquals(loaded, text().getText().toString());
        assertTrue(text().getCurrentOffset() > lines(2900).length());
        // without the status bar the text view grows
        ((CheckBoxPreference) settings.findPreference("settings_showStatus")).setChecked(false);
        idle(100);
        assertEquals(loaded, text().getText().toString());
        assertTrue(text().getCurrentOffset() > lines(2900).length());
    }

    @Test
    public void clearingThePlaylistEmptiesTheScreen() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        shows("alpha.txt", "Sentence 0");
        // Clearing the playlist closes the book, so the title and the text both become empty.
        assertTrue(menu(R.id.clearPlaylistItem));
        shows("", "");
        assertEquals("", text().getText().toString());
    }

    @Test
    public void removingTheEntryDropsOnlyASavedPage() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        shows("alpha.txt", "Sentence 0");
        assertTrue(menu(R.id.removeEntryItem));
        idle(500);
        // For a book outside the save folder, the item leaves the book open under its title.
        assertEquals("alpha.txt", view(R.id.titleView));
        close();
        // A page stored in the app's save folder counts as a saved page, so removing its entry
        // closes it and clears the screen.
        File page = new File(AppFiles.getSaveDir(), "page.txt");
        Files.write(page.toPath(), STORY.getBytes(UTF_8));
        start(page);
        shows("page.txt", "Sentence 0");
        assertTrue(menu(R.id.removeEntryItem));
        shows("", "");
    }

    @Test
    public void exitEndsTheApp() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        assertTrue(menu(R.id.exitItem));
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void readsAloudAgainAfterTheEngineWasReleased() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        shows("alpha.txt", "Sentence 0");
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        until(() -> highlight() >= 0);
        // exit stops and releases the engine (stop(true)); here the process lives on to play again
        assertTrue(menu(R.id.exitItem));
        // The highlight where speech stopped; a new play must go beyond it.
        int stopped = highlight();
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        until(() -> highlight() > stopped);
    }

    @Test
    public void pausingWhileTheSystemVoiceStartsStopsIt() throws Exception {
        start(file("alpha.txt", STORY.getBytes(UTF_8)));
        shows("alpha.txt", "Sentence 0");
        menu(R.id.settingsItem);
        ((ListPreference) Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().get().findPreference("settings_tts_engine")).setValue("system_tts");
        // With the system voice chosen, play creates a TextToSpeech whose init the test answers by
        // hand.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        until(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // a second voice made by the pause on this thread would wait forever for an answer that comes
        // on this thread: after 3 s one is given from here, so the case fails instead of hanging
        new Thread(() -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            TextToSpeech made = ShadowTextToSpeech.getLastTextToSpeechInstance();
            if (made != voice) {
                shadowOf(made).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }
        }).start();
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The pause must not create a second voice, so the last instance is still the first one.
        assertTrue(voice == ShadowTextToSpeech.getLastTextToSpeechInstance());
        // the voice starts after the pause and says nothing
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A second of real time gives any queued speech the chance to start before the spoken list
        // is checked.
        Thread.sleep(1000);
        assertEquals(0, shadowOf(voice).getSpokenTextList().size());
    }
}
