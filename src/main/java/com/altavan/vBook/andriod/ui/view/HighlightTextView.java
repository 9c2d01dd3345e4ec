package com.altavan.vBook.andriod.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.altavan.common.android.ui.text.BufferedTextView;
import com.altavan.common.util.SentenceUtils;

public class HighlightTextView extends BufferedTextView{

	private BackgroundColorSpan highlightSpan = new BackgroundColorSpan(
	         Color.BLUE);
	private MotionEvent lastTouch;
	
	public HighlightTextView(Context context) {
		super(context);
	}

	/**
	 * @return the buffer offset under the last touch, or 0 if there was none.
	 */
	public int offsetAtLastTouch() {

		int bufferOffset = 0;

		if (lastTouch != null) {
			bufferOffset = offsetAtPoint((int)lastTouch.getX(), getScrollY() + (int)lastTouch.getY());
		}

		return bufferOffset;
	}

    /**
     * Detect if the new position will result in scrolling outside of the current sourceStart and end. 
     * However, leave a one view height space on the top and bottom.
     * @param proposedOffset an offset we want to scroll to
     * @return a new offset the view can move to, this maybe changed by the method.
     */
    public int keepNearView(int proposedOffset){
    	int vBufferEnd;
    	int currentOffset;
    	int viewHeight;
    	
    	if (getLoadedText() != null){
        	currentOffset = getCurrentOffset();
        	vBufferEnd = getVisibleEndOffset();
        	
        	if (currentOffset > 0 && vBufferEnd > 0 && currentOffset < getSourceLength() - 1){
        		viewHeight = getViewHeight();
        		if (proposedOffset < currentOffset - viewHeight || proposedOffset > vBufferEnd + viewHeight){
        			proposedOffset = sentenceStartAt(currentOffset);
        		}
        	}    		
    	}
        return proposedOffset;
    }

    public void showHighlight(int start, int end) {

		if (end >= start) {
			if (highlightRange(start, end)) {
				CharSequence text = getText();

				if (text instanceof Spannable) {
					Spannable spn = (Spannable) text;

					if (end >= start && end < getBufferEnd()) {
						start = toLocalOffset(start);
						end = toLocalOffset(end);

						spn.setSpan(highlightSpan, start, end,
								Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					} else { // remove a span
						spn.removeSpan(highlightSpan);
					}

				}
			}
		}
	}
    
    public void setLastTouch(MotionEvent ev){
    	lastTouch = ev;
    }
    

    /**
     * Display a block of text, clearing any highlight first.
     * @param text a text item to display without markup - non-escaped
     */
	@Override
	public void showText(String text){
		
		clearHighlight();
		
		setText(text, TextView.BufferType.SPANNABLE);
	}

	/**
	 * Find the beginning of the sentence that holds the offset.
	 *  
	 * @param forwardsOffset the point we want to search backwards from to find the beginning of the sentence.
	 * @return the start of the sentence.
	 */
    public int sentenceStartAt(int forwardsOffset) {
    	int localOffset = forwardsOffset - getBufferStart();
    	
    	return SentenceUtils.findSentenceStart(getLoadedText(), localOffset) + getBufferStart();
    }

	/**
	 * Removes the highlight span from the displayed text.
	 */
	public void clearHighlight() {
		CharSequence text = getText();
		
		if (text instanceof Spannable) {
			Spannable spn = (Spannable) text;
			
			spn.removeSpan(highlightSpan);
		}
	}
	
	@Override
	public void setHighlightColor(int color){
		clearHighlight();
		highlightSpan = new BackgroundColorSpan(
		         color);

	}

}
