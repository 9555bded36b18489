/*
 * MetadataListener bound to one AudioItem. When metadata arrives, it removes dialog 3 and fills
 * Radio5673's track-info fields from the item and the TrackInfo. It then clears infoTask and shows
 * dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class MetadataCallback implements MetadataListener {
    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo) {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        // A null TrackInfo still shows the dialog, with artist, album and year set to empty
        // strings rather than null.
        if (trackinfo != null) {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Always blanked on this path.
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.infoTask = null;
        // Runs last, after every track-info field is set.
        radio.showDialog(2);
    }

    MetadataCallback(Radio5673 radio, AudioItem audioitem) {
        this.radio = radio;
        item = audioitem;
    }

    private final Radio5673 radio;
    private final AudioItem item;
}
