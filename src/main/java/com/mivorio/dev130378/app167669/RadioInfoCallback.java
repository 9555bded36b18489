/*
 * When metadata arrives, closes dialog 3 and nulls the pending item and task. It fills the
 * trackInfo fields from the item and the info, with blanks for a null info, and resets the scroll.
 * All fields and showingTrackInfo are written before showDialog(2) is called.
 */
package com.mivorio.dev130378.app167669;

final class RadioInfoCallback implements MetadataListener {

    final Radio6564 radio;
    final AudioItem item;

    RadioInfoCallback(Radio6564 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo info) {
        radio.removeDialog(3);
        radio.pendingItem = null;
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
        radio.trackInfoGenre = item.getGenre();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTask = null;
        radio.showDialog(2);
    }
}
