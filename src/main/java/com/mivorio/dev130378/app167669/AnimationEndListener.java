/*
 * Hides the sliding panel with GONE once its animation ends, so it stops taking layout space only
 * after the fade has finished.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the panel once its fade has run.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	private final SlidingPanel panel;

	AnimationEndListener(SlidingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
