package com.mivorio.dev130378.app167669;

/**
 * Fills in the track info for one stream item, opens dialog 2, then asks isNewTrack about the
 * item's url.
 */
final class AltPlaybackStarter implements Runnable {
    private final Radio5683 radio;
    private final AudioItem item;
    private final ShoutcastMetadata info;

    AltPlaybackStarter(Radio5683 radio, AudioItem item, ShoutcastMetadata info) {
        this.radio = radio;
        this.item = item;
        this.info = info;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before any fields change, and dialog 2 is shown only after they are
        // filled.
        radio.removeDialog(3);
        radio.showTrackMetadata(item, info);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.isNewTrack(item.getUri());
    }
}
