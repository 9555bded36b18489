package com.mivorio.dev130378.app167669;

/**
 * Shows Radio5671's track info dialog with the title alone when an asset cannot be opened.
 */
final class Radio5671_TrackInfoErrorRunnable implements Runnable {
	final Radio5671 radio;
	final AudioItem item;

	Radio5671_TrackInfoErrorRunnable(Radio5671 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		radio.currentItem = null;
		radio.currentTask = null;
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
