/*
 * Shows dialog 2 with only the item's title, description and genre. It first closes dialog 3 and
 * nulls the pending item and task. It blanks artist, album, year and shoutcast, zeroes the scroll
 * and sets showingTrackInfo before the dialog call.
 */
package com.mivorio.dev130378.app167669;

final class RadioTrackRefreshTask implements Runnable {

    final Radio6564 radio;
    final AudioItem item;

    RadioTrackRefreshTask(Radio6564 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.pendingItem = null;
        radio.pendingTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoGenre = item.getGenre();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
