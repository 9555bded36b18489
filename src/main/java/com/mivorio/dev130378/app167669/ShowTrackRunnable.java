/*
 * Shows track info built only from the audio item's own title, description and image, without
 * fetched metadata. It clears the pending-task state, blanks the other info fields, refreshes the
 * now-playing view and opens dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class ShowTrackRunnable implements Runnable {
	final Radio19136 activity;
	final AudioItem item;

	ShowTrackRunnable(Radio19136 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public void run() {
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoTask = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoDescription = item.getDescription();
		// Blanking these fields stops details from an earlier track from showing in dialog 2.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.artUrl = item.getImageUrl();
		activity.updateNowPlaying();
		// The flag is set before dialog 2 opens, so it is already true while the dialog is built.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
