/*
 * Relays ScaleDetector results to the ScaleCallback held by the owning MultiTouchHandler, filling
 * in a missing scale factor first.
 */
package com.mivorio.dev130378.app167669;

final class MultiTouchListener extends SimpleScaleDetectorListener {
	MultiTouchListener(MultiTouchHandler handler) {
		owner = handler;
	}
	
	@Override
	public final boolean onScale(ScaleDetector detector) {
		ScaleCallback listener = owner.listener;

		detector.getCurrentSpan();
		detector.getPreviousSpan();

		// -1 marks an unset factor; spans of 300 and 200 give 1.5.
		if (detector.scaleFactor == -1.0F) {
			detector.scaleFactor = detector.getCurrentSpan() / detector.getPreviousSpan();
		}

		return listener.onScale(detector.scaleFactor, detector.focusX, detector.focusY);
	}
	
	final MultiTouchHandler owner;
}
