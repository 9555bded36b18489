package com.mivorio.dev130378.app167669;

/**
 * Receives the tags read from a Radio19139 file or asset and shows them in the track info dialog.
 */
final class Radio19139_MetadataListener implements MetadataListener {
	final Radio19139 radio;
	final AudioItem item;

	Radio19139_MetadataListener(Radio19139 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		radio.removeDialog(3);
		radio.pendingItem = null;
		// The title always comes from the item; no tags leave artist, album and year empty.
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoDescription = item.getDescription();
		if (info != null) {
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.infoTask = null;
		radio.showDialog(2);
	}
}
