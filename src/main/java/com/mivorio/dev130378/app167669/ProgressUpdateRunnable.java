/*
 * Refreshes the playback position shown by the Radio19136 activity and reschedules itself once a
 * second while audio plays. With a seek bar, both the bar and the time text are updated and the
 * bar's handler reposts the runnable; without one, only the text changes and the time view carries
 * the repost.
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdateRunnable implements Runnable {
	final Radio19136 activity;

	ProgressUpdateRunnable(Radio19136 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int position = activity.audioService.getPosition();
				// A position of -1 is shown as "0:00" rather than being formatted.
				if (position != -1) {
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormat.format(position));
				} else {
					// The raw -1 is still passed to the seek bar in this case.
					activity.seekBar.setProgress(position);
					activity.setTimeText("0:00");
				}

				if (activity.audioService.isPlaying()) {
					// Reposting only while playing means the loop ends the first time a run finds
					// playback stopped or paused.
					activity.seekBar.postDelayed(activity.positionUpdater, 1000);
				}
			} else {
				int position = activity.audioService.getPosition();
				if (position != -1) {
					activity.setTimeText(TimeFormat.format(position));
				} else {
					activity.setTimeText("0:00");
				}

				if (activity.audioService.isPlaying()) {
					// This branch assumes currentTimeView is non-null, since it posts the next
					// update through that view.
					activity.currentTimeView.postDelayed(activity.positionUpdater,
							1000);
				}
			}

		}
	}
}
