/*
 * Receives loaded track metadata for one AudioItem of Radio5760: dismisses dialog 3, fills the
 * radio's trackInfo fields from the item and the TrackInfo, and shows dialog 2 scrolled to the
 * top.
 */
package com.mivorio.dev130378.app167669;

final class RadioLoadCallback implements MetadataListener {

    final Radio5760 radio;
    final AudioItem item;

    RadioLoadCallback(Radio5760 radio, AudioItem audioitem) {
        this.radio = radio;
        this.item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        // A null TrackInfo still opens dialog 2, with artist, album and year set to empty strings.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImageUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // With trackInfoTask and pendingTrackItem both null, RadioCancelTaskListenerTwo finds no
        // task to cancel.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
