/*
 * Shows dialog 2 with only the item's title, description and genre. It first closes dialog 3 and
 * clears the pending item and task. It blanks artist, album, year and shoutcast, resets the scroll
 * and sets showingTrackInfo before the dialog call.
 */
package com.mivorio.dev130378.app167669;

final class LegacyTrackRefreshTask implements Runnable {

    final Radio6563 radio;
    final AudioItem item;

    LegacyTrackRefreshTask(Radio6563 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio6563.clearPendingTrackItem(radio);
        Radio6563.clearPendingTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoGenre = item.getGenre();
        Radio6563.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
