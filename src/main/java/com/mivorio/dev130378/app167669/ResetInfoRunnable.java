/*
 * Fills the track-info fields from the item alone, blanking artist, album, year and shoutcast
 * text, and opens dialog 2 after removing dialog 3.
 */
package com.mivorio.dev130378.app167669;

final class ResetInfoRunnable implements Runnable {
    private final Radio5680 radio;
    private final AudioItem item;

    ResetInfoRunnable(Radio5680 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void run() {
        // Removing dialog 3 and clearing pendingItem marks the lookup as done.
        radio.removeDialog(3);
        radio.pendingItem = null;
        // Here the task is cleared before the fields are set, unlike in InfoCallback.
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        // The scroll offset resets to 0 so the dialog starts at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
