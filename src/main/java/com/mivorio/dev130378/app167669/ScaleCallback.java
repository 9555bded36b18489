package com.mivorio.dev130378.app167669;

/**
 * Returning true marks the step consumed, so the next factor starts from there.
 */
public interface ScaleCallback {
	/**
	 * Called when a scaling motion is detected.
	 * 
	 * @param factor scale factor
	 * @param x focus x
	 * @param y focus y
	 */
	public boolean onScale(float factor, float x, float y);
}
