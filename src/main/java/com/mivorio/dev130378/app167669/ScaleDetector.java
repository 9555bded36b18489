package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * The state of a two-finger scaling gesture: spans, focus and pressure of the current and the
 * previous event. MultiTouchHandler drives it.
 */
final class ScaleDetector {
	final Context context;
	final ScaleDetectorListener listener;
	boolean gestureInProgress;
	boolean sloppyGesture;
	final float edgeSlop;
	float rightSlopEdge;
	float bottomSlopEdge;
	float focusX;
	float focusY;
	MotionEvent prevEvent;
	MotionEvent currEvent;
	long timeDelta;
	float currPressure;
	float prevPressure;
	/** -1 until the listener works it out from the spans. */
	float scaleFactor = -1;
	private float prevSpan;
	private float currSpan;

	ScaleDetector(Context context, ScaleDetectorListener listener) {
		this.context = context;
		this.listener = listener;
		this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
	}

	/**
	 * Ends the gesture: the kept events go back to the pool.
	 */
	void reset() {
		if (prevEvent != null) {
			prevEvent.recycle();
			prevEvent = null;
		}
		if (currEvent != null) {
			currEvent.recycle();
			currEvent = null;
		}
		sloppyGesture = false;
		gestureInProgress = false;
	}

	/**
	 * Measures the event against the previous one: spans between the two pointers, their middle
	 * as focus, pressures and the time between them.
	 */
	void setContext(MotionEvent event) {
		if (currEvent != null) {
			currEvent.recycle();
		}
		currEvent = MotionEvent.obtain(event);
		scaleFactor = -1;
		MotionEvent prev = prevEvent;
		prevSpan = span(prev);
		currSpan = span(event);
		focusX = (event.getX(0) + event.getX(1)) / 2;
		focusY = (event.getY(0) + event.getY(1)) / 2;
		timeDelta = event.getEventTime() - prev.getEventTime();
		currPressure = event.getPressure(0) + event.getPressure(1);
		prevPressure = prev.getPressure(0) + prev.getPressure(1);
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(1) - event.getX(0);
		float dy = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	float getCurrentSpan() {
		return currSpan;
	}

	float getPreviousSpan() {
		return prevSpan;
	}

	/**
	 * The second pointer's screen position, from its offset to the first.
	 */
	static float getSecondRawX(MotionEvent event) {
		return event.getX(1) + event.getRawX() - event.getX();
	}

	static float getSecondRawY(MotionEvent event) {
		return event.getY(1) + event.getRawY() - event.getY();
	}
}
