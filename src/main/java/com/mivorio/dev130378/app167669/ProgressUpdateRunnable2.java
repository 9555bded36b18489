/*
 * Updates the Radio19137 position display once per second while audio plays. It reads the service
 * position, writes it to the seek bar when there is one, sets the time text through Radio19137
 * helpers, and reposts itself on the seek bar or the time view. A position of -1 shows "0:00".
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdateRunnable2 implements Runnable {
	final Radio19137 activity;

	ProgressUpdateRunnable2(Radio19137 activity) {
		this.activity = activity;
	}

	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// -1 is the no-position value; anything else is formatted, for example through
				// formatTime.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					Radio19137.updateTimeText(activity,
							Radio19137.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					Radio19137.updateTimeText(activity, "0:00");
				}

				// Playback must still be active for the next tick to be scheduled, so pausing
				// stops the updates after one more refresh.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.positionUpdater, 1000);
				}
			} else {
				Radio19137.isRadioMode();
				int position = activity.audioService.getPosition();
				if (position != -1) {
					Radio19137.updateTimeText(activity,
							Radio19137.formatTime(position));
				} else {
					Radio19137.updateTimeText(activity, "0:00");
				}

				if (activity.audioService.isPlaying()) {
					// Without a seek bar the repost goes through currentTimeView, which must then
					// exist.
					activity.currentTimeView.postDelayed(activity.positionUpdater,
							1000);
				}
			}

		}
	}
}
