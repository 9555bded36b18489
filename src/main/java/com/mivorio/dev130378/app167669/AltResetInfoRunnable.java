package com.mivorio.dev130378.app167669;

/**
 * Opens dialog 2 with only the item's title and image. Artist, album, year and shoutcast are
 * always blank.
 */
final class AltResetInfoRunnable implements Runnable {
    private final Radio5683 radio;
    private final AudioItem item;

    AltResetInfoRunnable(Radio5683 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio5683.clearTrackInfo(radio);
        // Here resetTrackInfo runs before the fields are set, unlike in AltInfoCallback.
        Radio5683.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.imageUrl = item.getImageUrl();
        Radio5683.updateButtons(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
