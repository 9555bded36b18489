/*
 * Metadata listener that, once the lookup finishes, removes dialog 3 and rebuilds the radio's
 * track info from the item and any loaded artist, album and year. It then refreshes the view, ends
 * the request and opens dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoLoadedListenerAlt implements MetadataListener {

    final Radio15608 radio;

    final AudioItem item;

	TrackInfoLoadedListenerAlt(Radio15608 r, AudioItem i) {
		this.radio = r;
		this.item = i;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        // Resets first, so nothing from an earlier track remains.
        this.radio.clearTrackInfo();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoDescription = this.item.getDescription();
        // A null result still opens the dialog, with these fields blank.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoImage = this.item.getImageUrl();
        // Refreshes after all fields are written.
        this.radio.updateTrackInfoView();
        this.radio.showingTrackInfo = true;
        // Ends the request before dialog 2 opens, so cancelling the dialog later does not cancel a
        // finished task.
        this.radio.cancelTrackInfoRequest();
        this.radio.showDialog(2);
	}

}
