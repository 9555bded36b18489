package com.mivorio.dev130378.app167669;

/**
 * Shows Radio19139's track info dialog with the title alone when an asset cannot be opened.
 */
final class Radio19139_FailedRunnable implements Runnable {
	final Radio19139 radio;
	final AudioItem item;

	Radio19139_FailedRunnable(Radio19139 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.pendingItem = null;
		radio.infoTask = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
