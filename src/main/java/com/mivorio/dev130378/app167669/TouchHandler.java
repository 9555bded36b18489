/*
 * Common base for touch handlers; listener receives the scale callbacks from their detector
 * listeners.
 */
package com.mivorio.dev130378.app167669;

import android.view.MotionEvent;

public abstract class TouchHandler {
	public abstract boolean onTouch(MotionEvent motionEvent);
	public abstract boolean isActive();
	
	ScaleCallback listener;
}
