/*
 * Relays the platform detector's scale factor and focus point to the ScaleCallback held by the
 * owning ScaleTouchHandler.
 */
package com.mivorio.dev130378.app167669;

import android.view.ScaleGestureDetector;

final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	ScaleListener(ScaleTouchHandler handler) {
		owner = handler;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		ScaleCallback listener = owner.listener;
		
		detector.getCurrentSpan();
		detector.getPreviousSpan();
		
		float scaleFactor = detector.getScaleFactor();
		
		// owner.listener must be set before any gesture arrives, since it is dereferenced here.
		return listener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
	}
	
	final ScaleTouchHandler owner;
}
