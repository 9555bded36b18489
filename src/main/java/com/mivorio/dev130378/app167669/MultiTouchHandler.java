/*
 * Turns raw two-finger touch events into pinch-scale callbacks through the package's
 * ScaleDetector, whose fields this class reads and writes directly. A second pointer going down
 * arms the detector. If either finger starts within edgeSlop of the screen edge, the gesture is
 * held as sloppy until both fingers are inside; otherwise it starts at once. While a gesture runs,
 * moves go to MultiTouchListener, which reports to the ScaleCallback in the inherited listener
 * field, and a cancel or pointer-up calls detector.reset().
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

final class MultiTouchHandler extends TouchHandler {		
	public MultiTouchHandler(Context context) {
		new SimpleScaleDetectorListener();
		detector = new ScaleDetector(context, new MultiTouchListener(this));
	}
	
	@Override
	public final boolean isActive() {
		return detector.gestureInProgress;
	}

	@Override
	public final boolean onTouch(MotionEvent motionEvent) {
		int pointerIndex = 0;
		int action = motionEvent.getAction();

		if (!detector.gestureInProgress) {
			// getAction() is compared whole, so ACTION_POINTER_DOWN matches only the pointer at
			// index 0 going down and ACTION_POINTER_2_DOWN only index 1; either one with at least
			// two pointers takes the arming branch below, and everything else lands here.
			if (action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_2_DOWN
					|| motionEvent.getPointerCount() < 2) {
				// In a sloppy gesture, both fingers' raw screen positions are checked again on
				// every move. The gesture starts only once both are inside the slop edges; until
				// then focus follows whichever finger is inside, or is -1 when neither is.
				if (action == MotionEvent.ACTION_MOVE && detector.sloppyGesture) {
					float edgeSlop = detector.edgeSlop;
					float rightSlopEdge = detector.rightSlopEdge;
					float bottomSlopEdge = detector.bottomSlopEdge;
	
					float firstRawX = motionEvent.getRawX();
					float firstRawY = motionEvent.getRawY();
					float secondRawX = ScaleDetector.getSecondRawX(motionEvent);
					float secondRawY = ScaleDetector.getSecondRawY(motionEvent);
	
					boolean firstOutside = false;
					boolean secondOutside = false;
	
					if (firstRawX < edgeSlop || firstRawY < edgeSlop || firstRawX > rightSlopEdge || firstRawY > bottomSlopEdge) {
						firstOutside = true;
					}
	
					if (secondRawX < edgeSlop || secondRawY < edgeSlop || secondRawX > rightSlopEdge || secondRawY > bottomSlopEdge) {
						secondOutside = true;
					}
	
					if (firstOutside && secondOutside) {
						detector.focusX = -1;
						detector.focusY = -1;
					} else if (firstOutside) {
						detector.focusX = motionEvent.getX(1);
						detector.focusY = motionEvent.getY(1);
					} else if (secondOutside) {
						detector.focusX = motionEvent.getX(0);
						detector.focusY = motionEvent.getY(0);
					} else {
						detector.sloppyGesture = false;
	
						ScaleDetectorListener scaleListener = detector.listener;
	
						detector.gestureInProgress = true;
					}
				} else if ((action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_POINTER_2_UP)
						&& detector.sloppyGesture) {
					// focus moves to the pointer that stays down
					if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
						pointerIndex = 1;
					}
					detector.focusX = motionEvent.getX(pointerIndex);
					detector.focusY = motionEvent.getY(pointerIndex);
				}
			} else {
				DisplayMetrics displayMetrics = detector.context.getResources().getDisplayMetrics();
	
				// Edges are the screen size less edgeSlop: on a 1080 by 1920 screen with edgeSlop
				// 20, a finger is outside when its raw x is below 20 or above 1060, or its raw y
				// is below 20 or above 1900.
				detector.rightSlopEdge = displayMetrics.widthPixels - detector.edgeSlop;
				detector.bottomSlopEdge = displayMetrics.heightPixels - detector.edgeSlop;
	
				detector.reset();
	
				// MotionEvent.obtain copies the event because the framework recycles the original
				// after dispatch; the copy is kept as prevEvent and replaced in the move case
				// below.
				detector.prevEvent = MotionEvent.obtain(motionEvent);
	
				detector.timeDelta = 0;
	
				detector.setContext(motionEvent);
	
				float edgeSlop = detector.edgeSlop;
				float rightSlopEdge = detector.rightSlopEdge;
				float bottomSlopEdge = detector.bottomSlopEdge;
	
				float firstRawX = motionEvent.getRawX();
				float firstRawY = motionEvent.getRawY();
				float secondRawX = ScaleDetector.getSecondRawX(motionEvent);
				float secondRawY = ScaleDetector.getSecondRawY(motionEvent);
	
				boolean firstOutside = false;
				boolean secondOutside = false;
	
				if (firstRawX < edgeSlop || firstRawY < edgeSlop || firstRawX > rightSlopEdge || firstRawY > bottomSlopEdge) {
					firstOutside = true;
				}
	
				if (secondRawX < edgeSlop || secondRawY < edgeSlop || secondRawX > rightSlopEdge || secondRawY > bottomSlopEdge) {
					secondOutside = true;
				}
	
				// Same four-way edge test as the sloppy move case, but here it also decides
				// whether the new gesture begins sloppy.
				if (firstOutside && secondOutside) {
					detector.focusX = -1;
					detector.focusY = -1;
					detector.sloppyGesture = true;
				} else if (firstOutside) {
					detector.focusX = motionEvent.getX(1);
					detector.focusY = motionEvent.getY(1);
					detector.sloppyGesture = true;
				} else if (secondOutside) {
					detector.focusX = motionEvent.getX(0);
					detector.focusY = motionEvent.getY(0);
					detector.sloppyGesture = true;
				} else {
					ScaleDetectorListener scaleListener = detector.listener;
	
					detector.gestureInProgress = true;
				}
			}
		} else {
			switch (action) {
				case MotionEvent.ACTION_MOVE:
					detector.setContext(motionEvent);
	
					// prevEvent is replaced by a copy of this event only when the pressure ratio
					// exceeds 0.67 and the listener consumes the scale; otherwise the next move is
					// again compared with the older event. A drop from 0.6 to 0.3 gives a ratio of
					// 0.5, which skips the callback entirely because of the short-circuit.
					if (detector.currPressure / detector.prevPressure > 0.67F && detector.listener.onScale(detector)) {
						detector.prevEvent.recycle();
						detector.prevEvent = MotionEvent.obtain(motionEvent);
					}
					break;
	
				case MotionEvent.ACTION_CANCEL:
					if (!detector.sloppyGesture) {
						ScaleDetectorListener scaleListener = detector.listener;
					}
	
					detector.reset();
	
					break;
	
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
					detector.setContext(motionEvent);
	
					// The lifted pointer's index sits in the action's high byte.
					// ACTION_POINTER_2_UP is 0x106, which masks to 0x100 and shifts to 1, so
					// pointerIndex stays 0 and focus follows finger 0; plain ACTION_POINTER_UP
					// gives 0, and focus moves to finger 1.
					if ((action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT == 0) {
						pointerIndex = 1;
					}
	
					detector.focusX = motionEvent.getX(pointerIndex);
					detector.focusY = motionEvent.getY(pointerIndex);
	
					if (!detector.sloppyGesture) {
						ScaleDetectorListener scaleListener = detector.listener;
					}
	
					detector.reset();
	
					break;
	
				default:
					break;
			}
		}

		// Every event is reported as handled, whether or not a gesture is running.
		return true;
	}

    private ScaleDetector detector;
}
