/*
 * Flips the current-time view between shown and hidden on each run and keeps the activity's paused
 * field in step with it.
 */
package com.mivorio.dev130378.app167669;

final class VisibilityToggleRunnable implements Runnable {
    
    final Radio5679 activity;
    
    VisibilityToggleRunnable(Radio5679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void run() {
        boolean toggled = false;
        if(this.activity.currentTimeView != null) {
            // For example, paused true makes the view VISIBLE (0) and sets paused false, while
            // paused false makes it INVISIBLE (4) and sets paused true; with no view, paused stays
            // unchanged.
            if(this.activity.paused) {
                this.activity.currentTimeView.setVisibility(0);
            }
            else {
                this.activity.currentTimeView.setVisibility(4);
            }
            Radio5679 radio = this.activity;
            if(!this.activity.paused) {
                toggled = true;
            }
            radio.paused = toggled;
        }
    }
    
}
