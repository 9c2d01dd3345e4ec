/*
 * Shows a sliding window of a TextSource in a TextView. Requests go through loadRange, which
 * starts a TextLoadTask; its text reaches loadText, which drops any partial first line, records
 * bufferStart and bufferEnd as the source offsets of the shown text, and posts a ScrollRunnable so
 * onLoadComplete later records line starts and page bounds and scrolls to the target. Paging uses
 * scrollWithinLayout, which returns a pixel distance inside the current layout or, near a buffer
 * edge that is not a source edge, starts a new load and returns 0. Public offsets are source
 * offsets; layout offsets differ by bufferStart.
 */
package com.altavan.common.android.ui.text;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Layout;
import android.text.TextPaint;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;
import android.widget.TextView;

import com.altavan.vBook.andriod.ui.ActionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for view with buffered text.
 * Implements following features:
 * - loads text by chunks when scrolling exceeds text currently loaded
 * - snaps page scrolling to line boundaries
 * - retains scroll position on resize
 * - can scroll to a given offset of the source text
 */
public class BufferedTextView extends TextView {

    /**
     * Reference to content.
     */
    TextSource source;

    /**
     * Specifies that scroll should be line-aligned.
     */
    private boolean lineAligned;

    /**
     * Specifies length of the source text.
     */
    int sourceLength;


    /**
     * Start offset of loaded text.
     */
    private int bufferStart;
    /**
     * End offset of loaded text.
     */
    private int bufferEnd;

    /**
     * Displayed text.
     */
    private String loadedText;

    /**
     * Offsets of line starts in the source text, used for snapping.
     */
    private ArrayList lineStarts;

    /**
     * The most recent load request; loadRange ignores a request equal to it.
     */
    private TextRange pendingRange;

    private int viewHeight;
    private Scroller scroller;
    private long lastScrollTime;
    /**
     * After animation, scroll by this amount.
     */
    private int pendingScrollBy;
    private int savedScroll;
    /**
     * pageStart is the source offset of the line at y = viewHeight, where the buffer's second
     * screen begins; pageEnd is the end offset of the line at the top of the last screen. Between
     * them a position has a full screen of loaded text on each side; see canHighlightRange.
     */
    private int pageStart;
    private int pageEnd;
    private Vector listeners;
    /**
     * Bound to the thread that builds the view; TextLoadTask hands it to ProgressTask to post the
     * delayed dialog.
     */
    Handler handler;

    public BufferedTextView(Context context) {
        super(context, null);
        sourceLength = -1;
        bufferStart = -1;
        bufferEnd = -1;
        lineAligned = false;
        savedScroll = -1;
        pageStart = -1;
        pageEnd = -1;
        listeners = new Vector();
        handler = new Handler();
        initView();
    }

    /**
     * Returns how many characters to drop from the front of a loaded chunk so it starts at a line
     * boundary. Offset 0 never skips, nor does the loaded text when it is reflowed. A known line
     * start from the previous layout wins if it comes before the first newline. If no newline is
     * found, it returns 0 and switches alignment off.
     */
    private int skipPartialLine(String text, int offset) {
        int newOffset;
        // Reference comparison: setFontSize and onSizeChanged pass loadedText itself back, and it
        // already starts on a line boundary, so nothing is skipped.
        if (offset == 0 || text == loadedText) {
            newOffset = 0;
        } else {
            newOffset = findNextLineStart(text, 0);
            // lineStarts is filled in ascending order, so the first entry in [offset, end) is the
            // earliest known line start in the chunk. Example: offset 1000, first newline at index
            // 30 gives 31, a known start at 1012 gives 12, and 12 wins.
            if (lineAligned && lineStarts != null) {
                int end = offset + text.length();
                int newPos = -1;
                for (Iterator iterator = lineStarts.iterator(); iterator.hasNext(); ) {
                    Integer lineStart = (Integer) iterator.next();
                    if (lineStart.intValue() >= offset && lineStart.intValue() < end) {
                        newPos = lineStart.intValue();
                        break;
                    }
                }
                if (newPos >= offset) {
                    if (newPos - offset < newOffset) {
                        newOffset = newPos - offset;
                    }
                }
            }
        }
        if (newOffset < 0) {
            lineAligned = false;
            newOffset = 0;
        } else {
            lineAligned = true;
        }
        return newOffset;
    }

    private void resetState() {
        lineAligned = false;
        lineStarts = null;
        pageStart = -1;
        pageEnd = -1;
    }


    /**
     * Requests about 40 screens centered on position, clamped at source offset 0, so a negative
     * position still loads from the start. Example: 1600 chars per screen gives 64000; position
     * 10000 gives start 0, end 64000.
     */
    private void loadAroundPosition(int position, int scrollTo, ScrollAlignment alignment, Runnable callback) {
        int windowSize = estimateCharsPerScreen() * 40;
        int start = position - windowSize / 2;
        if (start < 0)
            start = 0;
        int end = start + windowSize;
        int length = windowSize;
        if (scrollTo > end)
            length = scrollTo - start;
        loadRange(start, length, scrollTo, alignment, callback);
    }

    void loadText(String text, int offset, int scrollTo, ScrollAlignment alignment, Runnable callback) {
        if (text == null)
            text = "";
        // bufferStart must include the skipped prefix, or every conversion between layout and
        // source offsets would be off by skipBy.
        int skipBy = skipPartialLine(text, offset);
        bufferStart = offset + skipBy;
        if (skipBy > 0)
            text = text.substring(skipBy);
        bufferEnd = bufferStart + text.length();
        loadedText = text;
        setText(text);
        // onLoadComplete needs the new layout, so it runs on a later message instead of here; it
        // does nothing if the layout is still null.
        post(new ScrollRunnable(this, scrollTo, alignment, callback));
    }


    /**
     * Allows any non-negative target unless a layout exists and the target is more than one view
     * height past its bottom; those are logged and refused. Example: layout height 3000,
     * viewHeight 800: 3800 passes, 3801 is refused.
     */
    private boolean canScrollTo(int scrollY) {
        if (scrollY < 0)
            return false;
        if (scrollY == 0)
            return true;
        if (getLayout() != null && (scrollY > getLayout().getHeight() && scrollY > getLayout().getHeight() + getViewHeight()))
            Log.e("BufferedTextView", "Could not scroll to " + scrollY + ", scrollY=" + getScrollY() + ", totalHeight=" + getLayout().getHeight());
        else
            return true;
        return false;
    }

    private int getLastPageStart() {
        Layout layout = getLayout();
        int viewHeight = getViewHeight();
        int totalHeight = layout.getHeight();
        if (totalHeight > viewHeight)
            return lineStartAtY(viewHeight);
        else
            return -1;
    }

    /**
     * Returns the source offset to reload around when a scroll by amount would leave the loaded
     * text, or -1 when it stays inside the layout or the buffer already reaches that source edge.
     * Example: height 5000, viewHeight 800, scrollY 4000, amount 800: 4800 > 4200, so the offset
     * of the line at y 4800 is returned.
     */
    private int bufferOffsetForScroll(int amount) {
        if (amount == 0)
            return -1;
        int scrollY = getScrollY();
        Layout layout = getLayout();
        if (amount < 0) {
            if (!isAtStart()) {
                if (scrollY + amount < 0)
                    return lineStartAtY(scrollY);
                else
                    return -1;
            }
        } else if (!isAtEnd()) {
            if (scrollY + amount > layout.getHeight() - getViewHeight())
                return lineStartAtY(scrollY + amount);
            else
                return -1;
        }
        return -1;
    }

    /**
     * Returns the pixel distance to scroll now; 0 means nothing to do or that a reload was
     * started, whose ScrollRunnable does the scrolling.
     */
    private int scrollWithinLayout(int amount, boolean snapToLineStart) {
        if (amount == 0)
            return 0;
        int nextOffset = bufferOffsetForScroll(amount);
        if (nextOffset >= 0) {
            // The line at the current top is always at or after bufferStart, so loading there
            // would return the same text; stepping one screen of characters before bufferStart
            // loads earlier text instead.
            if (amount < 0 && nextOffset >= bufferStart)
                nextOffset = bufferStart - estimateCharsPerScreen();
            loadAt(nextOffset, amount >= 0 ? ScrollAlignment.TOP : ScrollAlignment.BOTTOM, null);
            return 0;
        }
        int distance = 0;
        Layout layout = getLayout();
        int scrollY = getScrollY();
        if (amount < 0) {
            if (scrollY < -amount)
                distance = -scrollY;
            else
                distance = amount;
        } else {
            // Downward scrolls stop once the last line's top reaches the view top; a view already
            // past that point gets the full amount.
            int y = layout.getLineTop(layout.getLineCount() - 1) - scrollY;
            if (!(y >= 0)) {
                distance = amount;
            } else if (amount > y) {
                distance = y;
            } else {
                distance = amount;
            }
        }
        if (snapToLineStart) {
            int currentLine = layout.getLineForVertical(scrollY + distance);
            int currentTop = layout.getLineTop(currentLine);
            Rect rect = new Rect();
            layout.getLineBounds(currentLine, rect);
            int prevLineBottom = layout.getLineBottom(currentLine - 1);
            if (distance < 0 && prevLineBottom > scrollY + distance || distance > 0 && prevLineBottom < scrollY + distance)
                distance = prevLineBottom - scrollY;
        }
        return distance;
    }

    /**
     * Returns the offset just past the first \n or \r\n at or after offset, or -1 when there is
     * none or the break ends the text. A lone \r is not a break; an out-of-range offset is reset
     * to 0. Example: "ab\r\ncd" gives 4.
     */
    private int findNextLineStart(String text, int offset) {
        if (offset < 0 || offset >= text.length())
            offset = 0;
        int lastPos = -1;
        for (int i = offset; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\r') {
                if (i < text.length() - 1 && text.charAt(i + 1) == '\n') {
                    lastPos = i + 2;
                    break;
                }
            } else if (ch == '\n') {
                lastPos = i + 1;
                break;
            }
        }

        if (lastPos < text.length() && lastPos > 0)
            return lastPos;
        else
            return -1;
    }

    /**
     * Runs from ScrollRunnable after loadText. With lineAligned it records each layout line start
     * as a source offset, ascending as snapToLineStart's binary search needs, then sets the page
     * bounds, stretched to a source edge when the buffer touches it, scrolls if the target is
     * inside the buffer and runs the callback. Without a layout none of this happens, callback
     * included.
     */
    final void onLoadComplete(int scrollTo, ScrollAlignment alignment, Runnable callback) {
        Layout layout = getLayout();
        if (layout != null) {
            lineStarts = null;
            if (lineAligned) {
                lineStarts = new ArrayList();
                int lineCount = layout.getLineCount();
                for (int i = 0; i < lineCount; i++)
                    lineStarts.add(Integer.valueOf(bufferStart + layout.getLineStart(i)));

            }
            int viewHeight = getViewHeight();
            int totalHeight = layout.getHeight();
            if (totalHeight > viewHeight) {
                pageEnd = getLastPageEnd();
                pageStart = getLastPageStart();
            } else {
                pageEnd = bufferEnd - 1;
                pageStart = bufferStart;
            }
            if (bufferStart == 0)
                pageStart = 0;
            if (bufferEnd == sourceLength)
                pageEnd = bufferEnd - 1;
            if (scrollTo >= 0 && scrollTo >= bufferStart && scrollTo < bufferEnd)
                scrollToOffsetAligned(scrollTo, alignment);
            if (callback != null)
                callback.run();
        }
    }


    private int offsetAtY(int y, boolean isEnd) {
        Layout layout = getLayout();
        int curLine = 0;
        if (layout != null) {
            curLine = layout.getLineForVertical(y);
            int lineStart = isEnd ? layout.getLineEnd(curLine) : layout.getLineStart(curLine);
            return lineStart + bufferStart;
        } else {
            return -1;
        }
    }

    private void loadAt(int position, ScrollAlignment alignment, Runnable callback) {
        loadAroundPosition(position, position, alignment, callback);
    }

    private int getLastPageEnd() {
        Layout layout = getLayout();
        int pageStart = layout.getHeight() - getViewHeight();
        if (pageStart >= 0)
            return lineEndAtY(pageStart);
        else
            return -1;
    }

    /**
     * Sizes outside 4 to 40 are ignored. The top offset is read before setTextSize reflows the
     * text; loadedText is then reloaded at the same bufferStart and scrolled back to it.
     */
    public void setFontSize(float size) {
        if ((size < 4f) || (size > 40f)) {
            return;
        }
        int pos = getCurrentOffset();
        resetState();
        setTextSize(size);
        if (pos >= 0 && loadedText != null) {
            loadText(loadedText, bufferStart, pos, ScrollAlignment.TOP, null);
        }
    }

    /**
     * Starts a background TextLoadTask; negative offsets, empty lengths and a repeat of the
     * pending range are ignored. The task trims length at the source end.
     */
    protected void loadRange(int offset, int length, int scrollTo, ScrollAlignment alignment, Runnable callback) {
        if (offset < 0 || length <= 0) {
            return;
        }
        TextRange range = new TextRange(offset, length);
        if (pendingRange != null && pendingRange.equals(range)) {
            return;
        }
        pendingRange = range;
        TextLoadTask task = new TextLoadTask(this, range, scrollTo, alignment, callback);
        task.execute(new Integer[0]);
    }

    /**
     * Does nothing outside the buffer. TOP puts the line at the view top; BOTTOM puts the view top
     * at the line's bottom edge; REVERSE_BOTTOM lines up the line's bottom with the view bottom,
     * clamped at 0; any other value, such as VISIBLE, scrolls to the line top only when the line
     * is not fully in view.
     */
    protected void scrollToOffsetAligned(int position, ScrollAlignment alignment) {
        if (bufferStart <= position && bufferEnd > position) {
            Layout layout = getLayout();
            int line = layout.getLineForOffset(toLocalOffset(position));
            if (alignment == ScrollAlignment.TOP)
                scrollTo(0, layout.getLineTop(line));
            else if (alignment == ScrollAlignment.BOTTOM)
                scrollTo(0, layout.getLineBottom(line));
            else if (alignment == ScrollAlignment.REVERSE_BOTTOM) {
                int y = layout.getLineBottom(line) - getViewHeight();
                if (y < 0)
                    y = 0;
                scrollTo(0, y);
            } else if (layout.getLineTop(line) < getScrollY() || layout.getLineBottom(line) > getScrollY() + getViewHeight()) {
                scrollTo(0, layout.getLineTop(line));
            }
        }
    }

    /**
     * Scrolls TextView to particular position of main source text, loads text if necessary.
     *
     * @param position is position of text
     * @param alignment is alignment
     * @param callback is callback to call when scrolling is done
     */
    public void scrollToPosition(int position, ScrollAlignment alignment, Runnable callback) {
        if (position < 0 || sourceLength >= 0 && position >= sourceLength) {
            return;
        }
        // Outside the buffer the load is asynchronous and the callback runs after it; inside,
        // scroll and callback happen before returning.
        if (position < bufferStart || position >= bufferEnd) {
            loadAt(position, alignment, callback);
        } else {
            scrollToOffsetAligned(position, alignment);
            if (callback != null) {
                callback.run();
            }
        }
    }

    public void scrollByAmount(int amount, boolean snapToLineStart) {
        int scrollBy = scrollWithinLayout(amount, snapToLineStart);
        if (scrollBy != 0) {
            scrollBy(0, scrollBy);
        }
    }


    /**
     * Asks the source directly and gives 0 without one; the sourceLength field is the value cached
     * by TextLoadTask.
     */
    public int getSourceLength() {
        return source != null ? source.getLength() : 0;
    }

    protected int lineEndAtY(int y) {
        return offsetAtY(y, true);
    }

    public int offsetAtPoint(int x, int y) {
        Layout layout = getLayout();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        return offset + bufferStart;
    }

    public int getProgressPercent() {
        if (sourceLength <= 0) {
            return 0;
        } else {
            return 100 * getVisibleEndOffset() / sourceLength;
        }
    }

    protected int toLocalOffset(int offset) {
        if (bufferStart != -1)
            offset -= bufferStart;
        return offset;
    }

    /**
     * Calls more than 250 ms apart start a 250 ms animation to a target clamped between 0 and the
     * last line's top; closer calls abort any running animation and scroll at once.
     */
    public void smoothScrollBy(int dx, int dy) {
        long curTime = AnimationUtils.currentAnimationTimeMillis();
        boolean beginNewAnim = curTime - lastScrollTime > 250;
        if (beginNewAnim) {
            Layout layout = getLayout();
            int maxY = layout.getLineTop(layout.getLineCount() - 1);
            int curY = getScrollY();
            int newY = Math.max(0, Math.min(curY + dy, maxY));
            dy = newY - curY;
            scroller.startScroll(getScrollX(), getScrollY(), 0, dy, 250);
            invalidate();
        } else {
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            super.scrollBy(dx, dy);
        }
        lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
    }

    /**
     * Moves pos back to the nearest recorded line start at or before it. Example: starts [100,
     * 140, 190], pos 150: binarySearch gives -3, index becomes 1, so 140; pos 50 gives index -1
     * and is kept.
     */
    protected int snapToLineStart(int pos) {
        if (lineAligned && lineStarts != null) {
            int index = Collections.binarySearch(lineStarts, pos);
            if (index < 0)
                index = -1 - index - 1;
            if (index >= 0 && index < lineStarts.size())
                pos = ((Integer) lineStarts.get(index)).intValue();
        }
        return pos;
    }

    public void saveScrollPosition() {
        savedScroll = getCurrentOffset();
    }

    protected void ensureVisible(int start, int end) {
        int last = start < end ? end : start;
        Layout layout = getLayout();
        int startLine = layout.getLineForOffset(toLocalOffset(start));
        int windowStart = layout.getLineTop(startLine);
        int endLine = layout.getLineForOffset(toLocalOffset(last));
        int windowEnd = layout.getLineBottom(endLine);
        int wh = getViewHeight();
        int curTop = getScrollY();
        if (windowStart < curTop || windowEnd > curTop + wh) {
            scrollTo(0, windowStart);
        }
    }

    /**
     * Clears the display and buffer state without loading; sourceLength -1 makes the next
     * TextLoadTask read the new length, and clearing pendingRange lets an earlier range load
     * again.
     */
    public void setTextSource(TextSource textSource) {
        source = textSource;
        showText("");
        sourceLength = -1;
        bufferStart = -1;
        bufferEnd = -1;
        pendingRange = null;
        resetState();
    }

    public TextSource getTextSource() {
        return source;
    }

    public void addListener(ActionListener actionListener) {
        listeners.add(actionListener);
    }

    protected void initView() {
        setLineSpacing(2.0F, 1.05F);
        scroller = new Scroller(getContext());
        setScroller(scroller);
    }

    protected void showText(String text) {
        setText(text);
    }

    /**
     * Hitting the end of the text (pageDown) triggers onEndReached; hitting the start triggers
     * onStartReached.
     */
    protected void notifyScrollEdge(boolean pageDown) {
        for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
            ActionListener listener = (ActionListener) iterator.next();
            if (!pageDown)
                listener.onStartReached();
            else
                listener.onEndReached();
        }

    }

    /**
     * A range fits when its start is at or after pageStart unless the buffer begins at source 0,
     * and its end is at or before pageEnd unless the buffer reaches the source end. Bad ranges,
     * including an end at or past the length, are logged and rejected.
     */
    public boolean canHighlightRange(int start, int end) {
        if (start < 0 || end < start || end >= getSourceLength()) {
            Log.e("BufferedTextView", "Wrong range to highlight: [" + start + ", " + end + "]");
            return false;
        }
        return (start < 0 || start >= pageStart || isAtStart()) && (isAtEnd() || end <= pageEnd);
    }

    protected int lineStartAtY(int y) {
        return offsetAtY(y, false);
    }

    protected String getLoadedText() {
        return loadedText;
    }

    /**
     * Returns true after scrolling when the range fits. Otherwise it loads 40 screens from the
     * known line start at or before start, targets start if it lies before pageStart and end
     * otherwise, and returns false; the VISIBLE scroll follows the load.
     */
    public boolean highlightRange(int start, int end) {
        if (start >= end)
            end = start;
        if (canHighlightRange(start, end)) {
            ensureVisible(start, end);
            return true;
        }
        int newStart = snapToLineStart(start);
        if (newStart < 0)
            newStart = start;
        int scrollTo = 0;
        if (start >= 0 && start < pageStart)
            scrollTo = start;
        else
            scrollTo = end;
        loadRange(newStart, estimateCharsPerScreen() * 40, scrollTo, ScrollAlignment.VISIBLE, null);
        return false;
    }

    protected int getBufferStart() {
        return bufferStart;
    }

    protected int getBufferEnd() {
        return bufferEnd;
    }

    public void pageUp() {
        if (bufferStart == 0 && getScrollY() <= 0) {
            notifyScrollEdge(false);
        } else {
            int scrollBy = scrollWithinLayout(-getViewHeight(), true);
            if (scrollBy != 0) {
                smoothScrollBy(0, scrollBy);
            }
        }
    }

    public void scrollPageUp() {
        scrollByAmount(-getViewHeight(), true);
    }

    public void scrollPageDown() {
        scrollByAmount(getViewHeight(), true);
    }

    /**
     * The end is signaled only when the length is known, the buffer holds the source end and the
     * visible end reaches the last loaded character; otherwise it animates one snapped screen down
     * or starts a reload.
     */
    public void pageDown() {
        if (sourceLength >= 0 && bufferEnd >= sourceLength) {
            int visibleEnd = getVisibleEndOffset();
            if (visibleEnd >= 0 && visibleEnd >= bufferEnd - 1) {
                notifyScrollEdge(true);
                return;
            }
        }
        int scrollBy = scrollWithinLayout(getViewHeight(), true);
        if (scrollBy != 0) {
            smoothScrollBy(0, scrollBy);
        }
    }

    public int getCurrentOffset() {
        return lineStartAtY(getScrollY());
    }

    public int getVisibleEndOffset() {
        return lineEndAtY(getScrollY() + getViewHeight());
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (pendingScrollBy != 0)
            scrollBy(0, pendingScrollBy);
        pendingScrollBy = 0;
    }

    /**
     * Uses the window's visible frame minus padding, not this view's size. Example: 480 by 800
     * frame, no padding, line height 20, m width 12: 800 / 20 * 480 / 12 = 1600.
     */
    protected int estimateCharsPerScreen() {
        TextPaint paint = getPaint();
        float charSize = paint.measureText("m");
        float lineHeight = paint.getFontMetricsInt(null);
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        int pageWidth = rect.width() - getPaddingLeft() - getPaddingRight();
        int pageHeight = rect.height() - getPaddingTop() - getPaddingBottom();
        return (int) (pageHeight / lineHeight * pageWidth / charSize);
    }

    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // viewHeight is set first because the reload and later paging read it. The position comes
        // from saveScrollPosition if set, else the top line; passing loadedText itself keeps
        // skipPartialLine from trimming it.
        viewHeight = h - getPaddingTop() - getPaddingBottom();
        resetState();
        int pos;
        if (savedScroll != -1) {
            pos = savedScroll;
        } else {
            pos = getCurrentOffset();
        }
        if (pos >= 0 && loadedText != null) {
            loadText(loadedText, bufferStart, pos, ScrollAlignment.TOP, null);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public int getViewHeight() {
        return viewHeight;
    }

    protected boolean isAtStart() {
        return bufferStart == 0;
    }

    @Override
    public void scrollBy(int dx, int dy) {
        if (canScrollTo(getScrollY() + dy)) {
            super.scrollBy(dx, dy);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        if (canScrollTo(y)) {
            super.scrollTo(x, y);
        }
    }

    protected boolean isAtEnd() {
        return bufferEnd == sourceLength;
    }

}
