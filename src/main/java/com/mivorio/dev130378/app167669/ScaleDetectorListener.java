package com.mivorio.dev130378.app167669;

/**
 * Told of each scaling step; returning true consumes the step.
 */
interface ScaleDetectorListener {
	boolean onScale(ScaleDetector detector);
}
