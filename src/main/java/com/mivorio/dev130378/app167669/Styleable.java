package com.mivorio.dev130378.app167669;

/**
 * The attribute sets that the app's own views read from layouts.
 */
final class Styleable {
	/** Index 0: the animation duration in milliseconds. */
	static final int[] SlidingPanel = R.styleable.SlidingPanel;
}
