/*
 * Adapts the platform ScaleGestureDetector to TouchHandler: touches go straight to the detector,
 * which calls ScaleListener, and isActive mirrors the detector's in-progress state.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

final class ScaleTouchHandler extends TouchHandler {
	public ScaleTouchHandler(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
	}

	@Override
	public final boolean onTouch(MotionEvent motionEvent) {
		return scaleDetector.onTouchEvent(motionEvent);
	}

	@Override
	public final boolean isActive() {
		return scaleDetector.isInProgress();
	}

	private ScaleGestureDetector scaleDetector;
}
