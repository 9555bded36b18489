package com.mivorio.dev130378.app167669;

/**
 * Radio52925's track info result: closes dialog 3, fills the track info from the item and its
 * stream metadata and opens dialog 2, then asks hasNewHtml about the stream.
 */
final class TrackInfoPostRunnable implements Runnable {
    final Radio52925 radio;
    final AudioItem item;
    final ShoutcastMetadata metadata;

    TrackInfoPostRunnable(Radio52925 radio, AudioItem item, ShoutcastMetadata metadata) {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, metadata);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.hasNewHtml(item.getUri());
    }
}
