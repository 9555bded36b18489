package com.mivorio.dev130378.app167669;

/**
 * Swaps dialog 3 for dialog 2 filled from the metadata, and only then asks isNewHtml about
 * the item's URL.
 */
final class PlayTrackRunnable implements Runnable {
    public final void run() {
        radio.removeDialog(3);
        radio.setTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewHtml(item.getUri());
    }

    PlayTrackRunnable(Radio5673 radio, AudioItem audioitem, ShoutcastMetadata shoutcastmetadata) {
        this.radio = radio;
        item = audioitem;
        result = shoutcastmetadata;
    }

    private final Radio5673 radio;
    private final AudioItem item;
    private final ShoutcastMetadata result;
}
