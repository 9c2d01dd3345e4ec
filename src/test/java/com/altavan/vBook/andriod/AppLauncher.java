/*
 * Runs the reader under Robolectric with native graphics as a hand-run launcher rather than a
 * check. It starts the reader, on the book named by the book system property if one is given, and
 * waits for loading. It then prints the title, the lines in view and the status bar, and writes a
 * PNG of the whole window. Nothing is asserted: the printed output and the picture are the result.
 */
package com.altavan.vBook.andriod;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altavan.vBook.andriod.ui.ReaderActivity;
import com.altavan.vBookPro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way a user does (not run by "mvn test"; see the README):
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false [-Dbook=/path/book.txt] [-Dpng=screen.png]
 * prints what the reader screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
        String book = System.getProperty("book");
        if (book != null && book.length() > 0) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(book)));
        }
        // setup drives the activity through creation up to resumed and visible, so its views exist
        // when they are looked up below.
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        TextView text = (TextView) ((ViewGroup) activity.findViewById(R.id.textContainer)).getChildAt(0);
        // Books load on background threads; let them finish and the screen settle.
        for (int i = 0; i < 150 && (book != null && text.getLayout() == null || i < 10); i++) {
            // Each round sleeps 20 ms of real time for the loader threads, then runs 20 ms of
            // queued main-thread work. The loop condition reads as (a book was given and there is
            // no layout yet) or fewer than 10 rounds, so it runs from 10 to 150 rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Title:  " + ((TextView) activity.findViewById(R.id.titleView)).getText());
        System.out.println("Text:");
        Layout layout = text.getLayout();
        if (layout != null && text.getHeight() > 0) {
            // The visible lines are those covering the scrolled span from scrollY to scrollY plus
            // the height minus one pixel; the minus one keeps out the line that starts just below
            // the bottom edge.
            int first = layout.getLineForVertical(text.getScrollY());
            int last = layout.getLineForVertical(text.getScrollY() + text.getHeight() - 1);
            System.out.println(text.getText().subSequence(layout.getLineStart(first), layout.getLineEnd(last)));
        }
        StringBuilder status = new StringBuilder();
        for (int id : new int[] {R.id.clockText, R.id.messageText, R.id.percentStatusText, R.id.remainText}) {
            status.append(((TextView) activity.findViewById(id)).getText()).append(" | ");
        }
        System.out.println("Status: " + (activity.findViewById(R.id.statusBar).getVisibility() == View.VISIBLE ? status : "(hidden)"));
        // The decor view spans the whole window, so the picture holds every view of the screen;
        // native graphics mode makes the drawing produce real pixels.
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("png", "target/screen.png")).getAbsoluteFile();
        // mkdirs creates the default target folder, or any folder named in the png property; PNG
        // is lossless, so the quality of 100 changes nothing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
    }
}
