package com.altavan.vBook.andriod.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.altavan.vBook.andriod.ui.view.HighlightTextView;

/**
 * The Class GestureController.
 */
public class GestureController implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnTouchListener {

	/** The activity. */
	private Activity activity;

	/** The text renderer. */
	HighlightTextView view;

	/** The handler. */
	Handler handler;

	/** The fling count. */
	int flingCount;

	/** The player. */
	private ReaderController controller;

	/** The fling threshold. */
	private int flingThreshold = 50;

	/** The detector. */
	private GestureDetector detector;

	/** The delay between the scroll steps of a fling. */
	long flingStepDelay = 20;

	/**
	 * Instantiates a new gesture controller.
	 * 
	 * @param activity
	 *            the activity
	 * @param handler the handler
	 * @param view
	 *            the view
	 * @param reader
	 *            the reader
	 */
	public GestureController(Activity activity, Handler handler, HighlightTextView view, ReaderController reader) {
		this.activity = activity;
		this.view = view;
		this.controller = reader;
		this.detector = new GestureDetector(activity, this, handler);
		this.handler = handler;

		this.activity.registerForContextMenu(view);
	}

	/**
	 * On double tap.
	 * 
	 * @param e
	 *            the motion event
	 * @return true, if successful
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	/**
	 * On double tap event.
	 * 
	 * @param e
	 *            the motion event
	 * @return true, if successful
	 */
	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	/**
	 * On down.
	 * 
	 * @param e
	 *            the motion event
	 * @return true, if successful
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * On fling.
	 * 
	 * @param e1
	 *            the e1
	 * @param e2
	 *            the e2
	 * @param velocityX
	 *            the velocity x
	 * @param velocityY
	 *            the velocity y
	 * @return true, if successful
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Raw coordinates are used so the horizontal distance is measured on screen, not relative
		// to the view.
		float deltaX = e2.getRawX() - e1.getRawX();
		// A fling that is mostly horizontal and crosses half the view width is a swipe; anything
		// else scrolls.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (deltaX > (view.getWidth() * 0.50)) {
				onSwipeRight();
				return true;
			} else if (-deltaX > (view.getWidth() * 0.50)) {
				onSwipeLeft();
				return true;
			}
		}

		// flingCount is reset to 10 on every scroll fling before the repeat task is posted.
		this.flingCount = 10;
		// Upward velocity gives a positive amount; with threshold 50, a velocityY of -1000 gives
		// 20.
		int amount = (int) (-velocityY) / this.flingThreshold;

		this.handler.post(new RepeatPageTask(this, amount));
		return true;
	}

	/**
	 * On long press.
	 * 
	 * @param event
	 *            the event
	 */
	@Override
	public void onLongPress(MotionEvent event) {
		view.setLastTouch(event);
		this.activity.openContextMenu(view);
	}

	/**
	 * On scroll.
	 * 
	 * @param e1
	 *            the e1
	 * @param e2
	 *            the e2
	 * @param distanceX
	 *            the distance x
	 * @param distanceY
	 *            the distance y
	 * @return true, if successful
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		view.scrollByAmount((int) distanceY, false);
		return true;
	}

	/**
	 * On show press.
	 * 
	 * @param e
	 *            the motion event
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * On single tap confirmed.
	 * 
	 * @param e
	 *            the motion event
	 * @return true, if successful
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	/**
	 * On single tap up.
	 * 
	 * @param e
	 *            the motion event
	 * @return true, if successful
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return onTapUp(e);
	}

	/**
	 * On tap up.
	 * 
	 * @param ev
	 *            the ev
	 * @return true, if successful
	 */
	private boolean onTapUp(MotionEvent ev) {
		int height = view.getViewHeight();
		// Taps in the upper half of the view page up and taps in the lower half page down; the
		// view height must be non-zero.
		if ((ev.getY() / height) < 0.5f) {
			view.pageUp();
		} else {
			view.pageDown();
		}
		return true;
	}

	/**
	 * Execute when the user performs a left swipe gesture.
	 */
	protected void onSwipeLeft() {
	}

	/**
	 * Execute when the user performs a right swipe gesture.
	 */
	protected void onSwipeRight() {
		controller.playOrPause();
	}

	/**
	 * On touch.
	 * 
	 * @param v
	 *            the v
	 * @param event
	 *            the event
	 * @return true, if successful
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch is consumed, even when the detector ignores it, so the view itself never
		// sees touch events.
		this.detector.onTouchEvent(event);

		return true;
	}

}
