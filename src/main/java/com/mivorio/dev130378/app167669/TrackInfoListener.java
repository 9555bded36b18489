/*
 * Receives loaded metadata for an item and fills the Radio19136 activity's track-info fields from
 * both the item and the metadata, then closes progress dialog 3 and opens dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoListener implements MetadataListener {
	final Radio19136 activity;
	final AudioItem item;

	TrackInfoListener(Radio19136 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public void onMetadataLoaded(TrackInfo info) {
		activity.removeDialog(3);
		activity.trackInfoItem = null;
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoDescription = item.getDescription();
		// Null metadata still opens the dialog, with artist, album and year set to empty strings.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.artUrl = item.getImageUrl();
		activity.updateNowPlaying();
		activity.showingTrackInfo = true;
		// The task reference is cleared only after the fields are filled, just before dialog 2
		// opens.
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
