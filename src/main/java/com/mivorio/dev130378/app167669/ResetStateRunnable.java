package com.mivorio.dev130378.app167669;

/**
 * Shows dialog 2 for the item with only its title and image; artist, album, year and shoutcast
 * text are blanked.
 */
final class ResetStateRunnable implements Runnable {
    public final void run() {
        radio.removeDialog(3);
        Radio5673.clearInfoTask(radio);
        Radio5673.resetTrackFields(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        Radio5673.resetTrackInfoView(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

    ResetStateRunnable(Radio5673 radio, AudioItem audioitem) {
        this.radio = radio;
        item = audioitem;
    }

    private final Radio5673 radio;
    private final AudioItem item;
}
