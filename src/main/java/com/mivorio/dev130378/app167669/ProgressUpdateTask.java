/*
 * Refreshes the displayed playback position and reposts itself every second while the service
 * plays. It updates the seek bar when one exists, otherwise only the time label.
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdateTask implements Runnable {
	final Radio15607 radio;

	ProgressUpdateTask(Radio15607 param) {
		this.radio = param;
	}

	@Override
	public final void run() {
		if (this.radio.audioService != null)
			if (this.radio.seekBar != null) {
				int i = this.radio.audioService.getPosition();
				// A position of -1 shows "0:00", but the seek bar is still set to -1.
				if (i != -1) {
					this.radio.seekBar.setProgress(i);
					this.radio.setTimeText(
							TimeFormat.format(i));
				} else {
					this.radio.seekBar.setProgress(i);
					this.radio.setTimeText("0:00");
				}
				// Rescheduling stops once playback stops, so resuming needs a new post of
				// positionUpdater.
				if (this.radio.audioService.isPlaying())
					this.radio.seekBar.postDelayed(
							this.radio.positionUpdater, 1000L);
			} else {
				int j = this.radio.audioService.getPosition();
				if (j != -1) {
					this.radio.setTimeText(
							TimeFormat.format(j));
				} else {
					this.radio.setTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying())
					this.radio.currentTimeView.postDelayed(
							this.radio.positionUpdater, 1000L);
			}
	}
}
