/*
 * Shows dialog 2 for one AudioItem using only its title, description and image URL. It removes
 * dialog 3, clears pendingItem and infoTask, and blanks the artist, album, year and Shoutcast
 * fields.
 */
package com.mivorio.dev130378.app167669;

final class ResetStateRunnable implements Runnable {
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImageUrl = item.getImageUrl();
        // Set to 0 so ScrollRunnable2 scrolls the info back to the top.
        radio.trackInfoScrollY = 0;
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
