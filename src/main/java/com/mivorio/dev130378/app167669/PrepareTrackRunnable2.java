package com.mivorio.dev130378.app167669;

final class PrepareTrackRunnable2 implements Runnable {
	final Radio19137 activity;
	final AudioItem item;
	final ShoutcastMetadata info;

	PrepareTrackRunnable2(Radio19137 activity, AudioItem item,
			ShoutcastMetadata info) {
		this.activity = activity;
		this.item = item;
		this.info = info;
	}

	/**
	 * Closes dialog 3 and shows the given metadata. showingTrackInfo is set before dialog 2 opens,
	 * then isNewHtml is asked about the item.
	 */
	public void run() {
		activity.removeDialog(3);
		Radio19137.applyTrackInfo(activity, item, info);
		activity.updateNowPlaying();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Radio19137.isNewHtml(activity, item.getUri());
	}
}
