/*
 * Turns raw touch events into press, tap, scroll and long-press calls on a Controller, and passes
 * each event to the scale detector first. A single-finger down records the point and schedules a
 * long-press runnable; moving past a small distance turns the gesture into scrolls and cancels it;
 * lifting cancels it and reports a tap only if nothing else happened. Any event with two or more
 * pointers marks the gesture as multi-touch, which stops scrolls and taps until the finger lifts.
 */
package app.screens;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Date;

import app.api.Controller;
import app.api.GameObject;
import app.api.MovableUnit;

public class TouchHandler implements View.OnTouchListener {
	private Controller listener;

	private boolean moved;
	private float downX;
	private float downY;

	private ScaleGestureDetector scaleDetector;

	private boolean multiTouch;
	private Calendar calendar = Calendar.getInstance();

	public TouchHandler(Controller listener, ScaleGestureDetector scaleDetector) {
		this.scaleDetector = scaleDetector;
		this.listener = listener;
	}

	/**
	 * Created with the current thread's Looper, so the long-press runnable runs on the thread that
	 * built this handler.
	 */
	final Handler handler = new Handler();

	private boolean longPressFired;

	LongPressRunnable longPressRunnable = new LongPressRunnable();

	/**
	 * Fires after the long-press timeout unless cancelled, and reports the unit and cell under the
	 * saved down event; setting longPressFired keeps the following lift from also counting as a
	 * tap.
	 */
	public class LongPressRunnable implements Runnable{
		public MotionEvent event;
		@Override
		public void run() {
			longPressFired = true;
			MovableUnit unit = listener.getSelectableCellAt(event.getX(), event.getY());
			GameObject tile = listener.getCellAtPoint(event.getX(), event.getY());
			listener.onCellChanged(unit, tile);
		}
	};

	/**
	 * The threshold is on squared distance, about 11.8 pixels: dx 10, dy 6 gives 136 and no
	 * scroll, dx 10, dy 8 gives 164 and scrolls. dy is negated, so an upward drag is positive, and
	 * the reference point moves on so each scroll reports only the new distance. moved stays true
	 * until the next down or reset.
	 */
	private boolean handleMove(MotionEvent v) {
		float x = v.getX(), y = v.getY();
		float dx = x - downX;
		float dy = y - downY;
		if(dx * dx + dy * dy > 140.0f) {
			moved = true;
			listener.onScroll(downX, downY, dx, -dy);
			downX = x;
			downY = y;
		}
		return moved;
	}

	public void cancelLongPress() {
		handler.removeCallbacks(longPressRunnable);
	}

	/**
	 * Forgets the gesture in progress: the pending long press is cancelled and the next touch
	 * starts afresh, e.g. after a pinch took over.
	 */
	public void reset() {
		cancelLongPress();
		multiTouch = false;
		moved = false;
		longPressFired = false;
	}

	@Override
	public boolean onTouch(View view, MotionEvent v) {
		scaleDetector.onTouchEvent(v);

		Date today = new Date();
		calendar.setTime(today);
		long ms1 = calendar.getTimeInMillis();
		Date startDate = listener.getStartDate();
		calendar.setTime(startDate);
		long ms2 = calendar.getTimeInMillis();

		// The mask strips the pointer index bits, so multi-pointer actions compare as their base
		// action.
		int action = v.getAction() & MotionEvent.ACTION_MASK;

		if(action == MotionEvent.ACTION_UP) {
			cancelLongPress();
		}

		if(v.getPointerCount() < 2) {
			switch(action) {
			case MotionEvent.ACTION_DOWN:
				downX = v.getX();
				downY = v.getY();
				moved = false;
				longPressFired = false;
				listener.onPress(downX, downY);
				// The event is copied because the system reuses the passed object after dispatch,
				// and the runnable reads it later.
				longPressRunnable.event = MotionEvent.obtain(v);
				handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
				break;
			case MotionEvent.ACTION_MOVE:
				if(!multiTouch) {
					if(handleMove(v)) {
						cancelLongPress();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				cancelLongPress();
				// A lift after a long press only clears the flag, so it is not also a tap.
				if(longPressFired) {
					longPressFired = false;
				} else if(moved || multiTouch) {
					if(!multiTouch) {
						handleMove(v);
					}
				} else {
					listener.onTap(downX, downY);
				}
				multiTouch = false;
				break;
			default:
				Log.d("Strategium", "Test");
			}
		} else {
			// Once set, moves are ignored and the lift reports no tap until this gesture ends.
			multiTouch = true;
		}
		if(v.getPointerCount() == 0) {
			multiTouch = false;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

}
