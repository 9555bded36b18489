/*
 * Takes loaded metadata for one item, removes dialog 3 and fills the screen's track-info fields.
 * The title, description and image url come from the item, and the artist, album and year come
 * from info. It then opens dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class InfoCallback implements MetadataListener {
    private final Radio5680 radio;
    private final AudioItem item;

    InfoCallback(Radio5680 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(final TrackInfo info) {
        // Removing dialog 3 and clearing pendingItem ends the lookup in progress.
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        // A null info still opens the dialog, with artist, album and year set to empty strings
        // rather than left from a previous track.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // The shoutcast text is always cleared here, whether or not info is present.
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        // The scroll offset returns to 0 so the dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        // Shown last, after every field is set and the task is cleared, so dialog 2 opens with
        // this item's values.
        radio.showDialog(2);
    }
}
