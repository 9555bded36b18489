/*
 * Refreshes the position display from the audio service: with a seek bar it moves the bar and the
 * time text, and without one it sets only the text. While the service reports playing, it posts
 * the activity's positionRunnable again after 1000 ms. Nothing happens when no service is bound.
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdateRunnable3 implements Runnable {
    
    final Radio5679 activity;
    
    ProgressUpdateRunnable3(Radio5679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void run() {
        if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00, though the bar still receives -1.
                if(position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(Radio5679.formatTime(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText("0:00");
                }
                // Once playback stops, no further post is made and the updates end.
                if(this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionRunnable, 1000);
                }
            }
            else {
                int position = this.activity.audioService.getPosition();
                if(position != -1) {
                    this.activity.setTimeText(Radio5679.formatTime(position));
                }
                else {
                    this.activity.setTimeText("0:00");
                }
                if(this.activity.audioService.isPlaying()) {
                    this.activity.currentTimeView.postDelayed(this.activity.positionRunnable, 1000);
                }
            }
        }
    }
    
}
