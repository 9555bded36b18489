/*
 * Runnable that shows the playback position in the seek bar, if there is one, and in the time
 * text. It reposts the radio's positionUpdater every second while the service is playing.
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdateTask2 implements Runnable {

    final Radio15608 radio;

	ProgressUpdateTask2(Radio15608 r) {
		this.radio = r;
	}

	@Override
	public final void run() {
        // Without a bound service nothing is updated or rescheduled.
        if (this.radio.audioService == null) {
			return;
		}
        if(this.radio.seekBar != null) {
			int position = this.radio.audioService.getPosition();
			// A position of -1 shows 0:00; the seek bar still gets -1.
			if(position != -1) {
				this.radio.seekBar.setProgress(position);
				this.radio.setTimeText(TimeFormat.format(position));
			} else {
				this.radio.seekBar.setProgress(position);
				this.radio.setTimeText("0:00");
			}
			if(this.radio.audioService.isPlaying()) {
				// The update is reposted only while playing, so the updates stop once playback
				// stops.
				this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
			}
        } else {
            // Without a seek bar only the text changes, and currentTimeView must be non-null for
            // the repost.
            int position = this.radio.audioService.getPosition();
            if(position != -1) {
                this.radio.setTimeText(TimeFormat.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if(this.radio.audioService.isPlaying()) {
                this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
            }
		}
	}

}
