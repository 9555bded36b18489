/*
 * Shows dialog 2 for an item without loaded metadata: closes dialog 3, clears the pending item and
 * task, takes title, description and image from the item and blanks artist, album, year and
 * shoutcast.
 */
package com.mivorio.dev130378.app167669;

final class RadioResetRunnable implements Runnable {

    final Radio5760 radio;
    final AudioItem item;

    RadioResetRunnable(Radio5760 radio5760, AudioItem audioitem) {
        this.radio = radio5760;
        this.item = audioitem;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoImage = item.getImageUrl();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
