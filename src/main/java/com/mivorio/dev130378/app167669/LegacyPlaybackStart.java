package com.mivorio.dev130378.app167669;

final class LegacyPlaybackStart implements Runnable {

    final Radio6564 radio;
    final AudioItem item;
    final ShoutcastMetadata result;

    LegacyPlaybackStart(Radio6564 radio, AudioItem item, ShoutcastMetadata result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    /**
     * Applies the load result and builds the track info before showing dialog 2; isNewStatus is
     * asked about the item afterwards.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.populateTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewStatus(item.getUri());
    }
}
