package com.mivorio.dev130378.app167669;

final class PrepareTrackRunnable implements Runnable {
	final Radio19136 activity;
	final AudioItem item;
	final ShoutcastMetadata info;

	PrepareTrackRunnable(Radio19136 activity, AudioItem item,
			ShoutcastMetadata info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}

	/**
	 * Closes dialog 3 and shows the given metadata. showingTrackInfo is set before dialog 2 opens,
	 * then isDifferentTrack is asked about the item.
	 */
	public void run() {
		activity.removeDialog(3);
		activity.setTrackInfo(item, info);
		activity.updateNowPlaying();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		activity.isDifferentTrack(item.getUri());
	}
}
