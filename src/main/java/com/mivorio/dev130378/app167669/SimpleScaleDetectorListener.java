package com.mivorio.dev130378.app167669;

/**
 * A listener that consumes no step; subclasses override what they need.
 */
class SimpleScaleDetectorListener implements ScaleDetectorListener {
	@Override
	public boolean onScale(ScaleDetector detector) {
		return false;
	}
}
