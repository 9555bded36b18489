/*
 * When metadata arrives, closes dialog 3 and clears the pending track item and task. It fills the
 * trackInfo fields from the item and the loaded info, resets the scroll and sets showingTrackInfo.
 * Only then does it show dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class LegacyInfoCallback implements MetadataListener {

    final Radio6563 radio;
    final AudioItem item;

    LegacyInfoCallback(Radio6563 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(final TrackInfo info) {
        radio.removeDialog(3);
        Radio6563.clearPendingTrackItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        // A null info blanks artist, album and year instead of failing.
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
        Radio6563.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        Radio6563.clearPendingTask(radio);
        radio.showDialog(2);
    }
}
