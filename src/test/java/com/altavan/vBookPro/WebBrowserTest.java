/*
 * Drives the reader activity's built-in browser under Robolectric: the options menu opens and
 * closes it, addresses are typed into the title bar, back, forward, home and stop are pressed, a
 * local RSS feed is shown as a page, pages go into the speak list or are saved, and bookmarks are
 * kept over a restart. The Renderer shadow supplies what Robolectric's WebView lacks, and loaded()
 * stands in for a page load by calling the WebViewClient callbacks in order. extract() answers a
 * page's script through the "extractText" interface, and until() polls while advancing the main
 * looper, for results that do not arrive at once.
 */
package com.altavan.vBookPro;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altavan.common.web.WebBrowser;
import com.altavan.vBook.AppFiles;
import com.altavan.vBook.andriod.ui.ReaderActivity;
import com.altavan.vBookPro.ui.web.AddBookmarkPage;
import com.altavan.vBookPro.ui.web.BrowserBookmarksPage;
import com.altavan.vBookPro.ui.web.TitleBar;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The browser's jobs, done through the reader's menu on local pages and feeds made here. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebBrowserTest.Renderer.class)
public class WebBrowserTest {
    /**
     * Holds the pages and the feed the tests write; JUnit creates it fresh for each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Does the renderer's part that Robolectric's WebView leaves out: a page's title is its
     * file's title, a "javascript:" address runs a script instead of leaving the page (answered at
     * once when {@code answer} is set), stop is seen, and as on a device a page loads on the main
     * thread only.
     */
    @Implements(WebView.class)
    public static class Renderer extends ShadowWebView {
        /**
         * Every WebView that loaded a non-script address is listed here; it is static, so start()
         * clears it, and copy-on-write so the test can stream it while loads add to it.
         */
        static final List<WebView> views = new CopyOnWriteArrayList<>();
        @RealObject WebView real;
        volatile String script;
        /**
         * When set, a script is answered inside loadUrl itself, so the reply arrives before
         * loadUrl returns.
         */
        static volatile String answer;
        boolean stopped;

        @Implementation
        protected void loadUrl(String url) {
            // Script addresses are kept instead of passed on, so they never count as a page load
            // or enter the views list.
            if (url.startsWith("javascript:")) {
                script = url;
                if (answer != null) {
                    extract(real, answer);
                }
            } else {
                // The parent records the address as the last one loaded, which type() and several
                // asserts read.
                super.loadUrl(url);
                views.add(real);
            }
        }

        @Implementation
        protected String getTitle() {
            try {
                // The title is read from the file the URL points at; a missing title tag, or a URL
                // that is not a readable file, falls back to the URL itself.
                Matcher m = Pattern.compile("<title>(.*)</title>").matcher(
                        new String(Files.readAllBytes(Paths.get(URI.create(getUrl()))), UTF_8));
                return m.find() ? m.group(1) : getUrl();
            } catch (Exception e) {
                return getUrl();
            }
        }

        @Implementation
        protected void loadDataWithBaseURL(String base, String data, String type, String encoding, String history) {
            // This throws when a page is handed to the WebView from a worker thread, as with the
            // feed page built in feed().
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called off the main thread");
            }
            super.loadDataWithBaseURL(base, data, type, encoding, history);
        }

        @Implementation
        protected void stopLoading() {
            // This only records the stop, so a test can tell that the raw feed or page load was
            // halted.
            stopped = true;
        }
    }

    private ActivityController<ReaderActivity> launch;
    private ReaderActivity activity;
    private WebView web;

    /**
     * Tests call close() and then start() to stand in for an app restart; the static shadow state
     * is reset here because it outlives each test.
     */
    @Before
    public void start() {
        Renderer.views.clear();
        Renderer.answer = null;
        launch = Robolectric.buildActivity(ReaderActivity.class).setup();
        activity = launch.get();
        web = activity.findViewById(R.id.web_view);
    }

    @After
    public void close() {
        // Activities already destroyed are skipped, so a test may close one itself before this
        // runs.
        if (!activity.isDestroyed()) {
            launch.pause().stop().destroy();
        }
    }

    private static void idle(long millis) {
        // Advances the main looper's clock, running the posts that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void until(BooleanSupplier done, Runnable meanwhile) throws InterruptedException {
        // Each round checks done, runs meanwhile, sleeps 5 ms of real time for other threads, then
        // idles the looper by 5 ms; the test fails after 20 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); idle(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            meanwhile.run();
            Thread.sleep(5);
        }
    }

    private static Renderer renderer(WebView v) {
        // The cast holds because the class-level Config installs Renderer as the WebView shadow.
        return (Renderer) Shadow.extract(v);
    }

    private boolean menu(int id) {
        // A fresh menu goes through create and prepare so the item's visibility matches the
        // current state; a hidden item returns false without being selected.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(id);
        return item.isVisible() && activity.onOptionsItemSelected(item);
    }

    private String page(String name, String title, String body) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), ("<html><head><title>" + title + "</title></head><body><p>" + body
                + "</p><a href='other.html'>more</a></body></html>").getBytes(UTF_8));
        return "file://" + f.getPath();
    }

    /** Types an address into the title bar. */
    private void type(String url) {
        EditText address = activity.findViewById(R.id.title);
        address.setText(url);
        // IME_ACTION_GO makes the title bar load what was typed; the assert checks the exact text
        // reached loadUrl.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private void go(String url) {
        type(url);
        loaded(web, url);
    }

    private static void loaded(WebView v, String url) {
        // The order of started, history entry and finished mirrors a real load, so the browser
        // sees the new history entry by the time the page finishes.
        shadowOf(v).getWebViewClient().onPageStarted(v, url, null);
        shadowOf(v).pushEntryToHistory(url);
        shadowOf(v).getWebViewClient().onPageFinished(v, url);
    }

    /** Once a script has been run, hands its interface what it sends: the page's text or HTML. */
    private static void extract(WebView v, String sent) {
        String script = renderer(v).script;
        WebBrowser.DefaultInterface js = (WebBrowser.DefaultInterface) shadowOf(v).getJavascriptInterface("extractText");
        // The script's text picks the callback: a script calling ".onHTML(" gets HTML, any other
        // gets body text, and nothing is sent before a script has run.
        if (script != null && script.contains(".onHTML(")) {
            js.onHTML(sent);
        } else if (script != null) {
            js.onBodyText(sent);
        }
    }

    private static BooleanSupplier toast(String text) {
        // The latest toast is read again on each poll, so an earlier toast does not count.
        return () -> text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses a link and picks a context menu item; returns the view that loads the link. */
    private WebView onLink(String url, int item) throws InterruptedException {
        // The hit test result makes the long press fall on a link, whose context menu must hold
        // three items; these tests use 100 to add to the speak list and 102 to save.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        web.createContextMenu(menu);
        assertEquals(3, menu.size());
        menu.performIdentifierAction(item, 0);
        // The link loads in a second WebView, found as the first listed view other than web; the
        // helper waits for that view to appear, then for its URL, before finishing the load.
        until(() -> Renderer.views.stream().anyMatch(v -> v != web), () -> { });
        WebView linked = Renderer.views.stream().filter(v -> v != web).findFirst().get();
        until(() -> url.equals(linked.getUrl()), () -> { });
        loaded(linked, url);
        return linked;
    }

    private String text() {
        // The reader's text sits in the first child of the text container.
        return ((TextView) ((ViewGroup) activity.findViewById(R.id.textContainer)).getChildAt(0)).getText().toString();
    }

    private String view(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesTypedAddressesBackForwardHomeAndStop() throws Exception {
        String one = page("one.html", "One", "First page"), two = page("two.html", "Two", "Second page");
        String home = page("home.html", "Home", "Home page");
        // The home page comes from the default shared preferences file, named after the package.
        activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0).edit()
                .putString("settings_web_home_page", home).commit();
        assertTrue(menu(R.id.browserItem));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.webPage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textContainer).getVisibility());
        go(one);
        go(two);
        // After two loads only back is enabled; nothing lies ahead of the current page yet.
        assertTrue(activity.findViewById(R.id.back).isEnabled());
        assertFalse(activity.findViewById(R.id.forward).isEnabled());
        activity.findViewById(R.id.back).performClick();
        assertEquals(one, web.getUrl());
        activity.findViewById(R.id.forward).performClick();
        assertEquals(two, web.getUrl());
        activity.findViewById(R.id.home).performClick();
        assertEquals(home, shadowOf(web).getLastLoadedUrl());
        // while it loads the stop button shows, and stops it
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        View floating = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().stream()
                .filter(v -> v instanceof TitleBar).findFirst().get();
        View stop = floating.findViewById(R.id.stop);
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        assertTrue(renderer(web).stopped);
        // Picking the browser item again closes the browser and hides the page.
        assertTrue(menu(R.id.browserItem));
        assertEquals(View.GONE, activity.findViewById(R.id.webPage).getVisibility());
    }

    /** Opens a local feed with these items in the browser; returns the page made of it. */
    private String feed(String items) throws Exception {
        File feed = new File(tmp.getRoot(), "feed.xml");
        Files.write(feed.toPath(), ("<?xml version='1.0'?><rss version='2.0'><channel><title>News</title>" + items
                + "</channel></rss>").getBytes(UTF_8));
        assertTrue(menu(R.id.browserItem));
        type("file://" + feed.getPath());
        // Reporting the feed as a loaded resource starts the feed handling; its page comes later
        // through loadDataWithBaseURL, so it is polled for.
        shadowOf(web).getWebViewClient().onLoadResource(web, "file://" + feed.getPath());
        until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, () -> { });
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsALocalRssFeedAsAPageListingItsItems() throws Exception {
        StringBuilder items = new StringBuilder();
        for (String story : new String[] {"First story", "Second story", "Third story"}) {
            items.append("<item><title>" + story + "</title><link>http://example.com/" + story.length() + "</link></item>");
        }
        String html = feed(items.toString());
        assertTrue(html.contains("<title>News</title>"));
        assertTrue(html.contains("<b>First story</b>") && html.contains("<b>Second story</b>") && html.contains("<b>Third story</b>"));
        // The raw feed load is halted once its items are shown as a page.
        assertTrue(renderer(web).stopped);
    }

    @Test
    @Config(qualifiers = "fr")
    public void aFeedItemShowsItsDateOnAFrenchDeviceAndItsDescriptionAsText() throws Exception {
        // The escaped "&lt;" in the description must stay escaped in its cell; only the presence
        // of a span is checked for the date shown under the French qualifier.
        String html = feed("<item><title>Sale</title><description>Prices &lt; 5 today</description>"
                + "<pubDate>Mon, 02 Jan 2006 15:04:05 GMT</pubDate></item>");
        assertTrue(html.contains("<td>Prices &lt; 5 today</td>"));
        assertTrue(html.contains("<span>"));
    }

    @Test
    public void theCurrentPageAndALinkedPageGoIntoTheSpeakListAndAreRead() throws Exception {
        // a site script for the page's address runs before its text is taken
        Files.write(AppFiles.getScriptsFile().toPath(), ("<url-scripts><url-script pattern='one.html'><script>"
                + "<![CDATA[dropAds();]]></script></url-script></url-scripts>").getBytes(UTF_8));
        // The restart makes the app read the site scripts file just written.
        close();
        start();
        String one = page("one.html", "One", "The first page is read.");
        String two = page("two.html", "Two", "The linked page.");
        assertTrue(menu(R.id.browserItem));
        go(one);
        assertTrue(menu(R.id.addToSpeakListItem));
        // The text is offered on each poll, because extract() answers only once the browser has
        // run its script.
        until(toast("Added to the speak list : One"), () -> extract(web, "The first page is read."));
        // The site script matched by 'one.html' runs before the script that takes the text.
        assertTrue(renderer(web).script.contains("dropAds(); myText=getText();"));
        WebView linked = onLink(two, 100);
        until(toast("Added to the speak list : Two"), () -> extract(linked, "The linked page."));
        assertTrue(menu(R.id.browserItem));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textContainer).getVisibility());
        // The first speak list entry opens in the reader, and after the play/pause key the reader
        // reaches the second entry.
        until(() -> view(R.id.titleView).equals("One") && text().startsWith("The first page is read."), () -> { });
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        until(() -> view(R.id.titleView).equals("Two") && text().startsWith("The linked page."), () -> { });
    }

    @Test
    public void savesPagesAsTextAndHtmlAndTheReaderOpensTheText() throws Exception {
        String one = page("one.html", "One", "A page kept to read later.");
        String two = page("two.html", "Two", "Linked");
        assertTrue(menu(R.id.browserItem));
        go(one);
        assertTrue(menu(R.id.saveAsTextItem));
        until(toast("Saved : One"), () -> extract(web, "A page kept to read later."));
        File txt = new File(AppFiles.getSaveDir(), "One.txt");
        assertEquals("A page kept to read later.", new String(Files.readAllBytes(txt.toPath()), UTF_8));
        WebView linked = onLink(two, 102);
        // For an HTML save the page sends its charset name before the markup; the file holds only
        // the markup.
        until(toast("Saved : Two"), () -> extract(linked, "UTF-8<html><body>Linked</body></html>"));
        assertEquals("<html><body>Linked</body></html>",
                new String(Files.readAllBytes(new File(AppFiles.getSaveDir(), "Two.html").toPath()), UTF_8));
        // the file browser hands back the saved text
        assertTrue(menu(R.id.browserItem));
        assertTrue(menu(R.id.openFileItem));
        // The open-file item starts a chooser for a result, answered here with the saved text's
        // path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("filePath", txt.getPath()));
        until(() -> view(R.id.titleView).equals("One.txt") && text().startsWith("A page kept to read later."), () -> { });
    }

    @Test
    public void pagesWhoseScriptAnswersAtOnceAreStillSaved() throws Exception {
        String one = page("one.html", "One", "Quick"), two = page("two.html", "Two", "Linked");
        assertTrue(menu(R.id.browserItem));
        go(one);
        // Setting the answer before the menu pick makes the reply arrive inside loadUrl, before
        // the save starts waiting.
        Renderer.answer = "Quick";
        assertTrue(menu(R.id.saveAsTextItem));
        until(toast("Saved : One"), () -> { });
        Renderer.answer = "UTF-8<html><body>Linked</body></html>";
        onLink(two, 102);
        until(toast("Saved : Two"), () -> { });
        assertEquals("<html><body>Linked</body></html>",
                new String(Files.readAllBytes(new File(AppFiles.getSaveDir(), "Two.html").toPath()), UTF_8));
    }

    private BrowserBookmarksPage bookmarks() {
        // The bookmark button starts the bookmarks page for a result; the page is built from that
        // intent.
        activity.findViewById(R.id.bookmark).performClick();
        return Robolectric.buildActivity(BrowserBookmarksPage.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void aBookmarkIsAddedListedOpenedRemovedAndKeptOverARestart() throws Exception {
        String one = page("one.html", "One", "A page worth keeping.");
        assertTrue(menu(R.id.browserItem));
        go(one);
        BrowserBookmarksPage list = bookmarks();
        list.findViewById(R.id.addBookmark).performClick();
        // The add page is prefilled with the current page's title, which Renderer reads from the
        // file.
        AddBookmarkPage add = Robolectric.buildActivity(AddBookmarkPage.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("One", ((EditText) add.findViewById(R.id.bookmarkTitle)).getText().toString());
        add.findViewById(R.id.saveBookmark).performClick();
        assertTrue(add.isFinishing());
        until(toast("Bookmark saved"), () -> { });
        // The bookmark must still be listed after this restart, so it was written somewhere that
        // outlives the activity.
        close();
        start();
        assertTrue(menu(R.id.browserItem));
        activity.findViewById(R.id.bookmark).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        list = Robolectric.buildActivity(BrowserBookmarksPage.class, request.intent).setup().get();
        ListView listed = list.findViewById(R.id.bookmarkList);
        assertEquals(1, listed.getCount());
        assertEquals("One", listed.getAdapter().getItem(0).toString());
        listed.performItemClick(null, 0, 0);
        // The list's result is passed back to the activity, which then loads the chosen address.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(one, shadowOf(web).getLastLoadedUrl());
        listed = bookmarks().findViewById(R.id.bookmarkList);
        // A long press asks for confirmation; the positive button removes the bookmark, and a
        // freshly opened list is empty too.
        listed.getOnItemLongClickListener().onItemLongClick(listed, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(0, listed.getCount());
        assertEquals(0, ((ListView) bookmarks().findViewById(R.id.bookmarkList)).getCount());
    }

    @Test
    public void aBookmarkWithoutTitleIsNotSavedAndAMixedCaseSchemeIsMended() throws Exception {
        AddBookmarkPage add = Robolectric.buildActivity(AddBookmarkPage.class,
                new Intent().putExtra("title", "").putExtra("url", "HTTP:example.com/news")).setup().get();
        add.findViewById(R.id.saveBookmark).performClick();
        assertFalse(add.isFinishing());
        until(toast("Bookmark not saved"), () -> { });
        ((EditText) add.findViewById(R.id.bookmarkTitle)).setText("News");
        add.findViewById(R.id.saveBookmark).performClick();
        assertTrue(add.isFinishing());
        BrowserBookmarksPage list = bookmarks();
        ((ListView) list.findViewById(R.id.bookmarkList)).performItemClick(null, 0, 0);
        assertEquals("http://example.com/news", shadowOf(list).getResultIntent().getStringExtra("url"));
    }
}
