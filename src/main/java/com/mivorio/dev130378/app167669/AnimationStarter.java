/*
 * Runnable that starts a stored animation on a view held only weakly, so a collected view is
 * skipped instead of kept alive.
 */
package com.mivorio.dev130378.app167669;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation usedAnimation = this.animation;
        // Nothing starts if the view was collected, the animation is null or the visibility is 8.
        if (!(view == null || usedAnimation == null || view.getVisibility() == 8)) {
            view.startAnimation(this.animation);
        }
    }
}
