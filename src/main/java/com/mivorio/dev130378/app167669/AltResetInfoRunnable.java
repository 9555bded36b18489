/*
 * Fills the track-info fields from the item alone, with no metadata, then opens dialog 2. Artist,
 * album, year and shoutcast text are blanked, and dialog 3 is removed first.
 */
package com.mivorio.dev130378.app167669;

final class AltResetInfoRunnable implements Runnable {
    private final Radio5683 radio;
    private final AudioItem item;

    AltResetInfoRunnable(Radio5683 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Removing dialog 3 and clearing pendingItem marks the lookup as finished.
        radio.removeDialog(3);
        radio.pendingItem = null;
        // Here the task is cleared before the fields are set, unlike in AltInfoCallback.
        radio.currentTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.imageUrl = item.getImageUrl();
        // The scroll offset resets to 0 so the dialog opens at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
