package com.mivorio.dev130378.app167669;

/**
 * Swaps dialog 3 for dialog 2 filled from the metadata, and only then starts loading the item's
 * URL.
 */
final class StartPlaybackRunnable implements Runnable {
    public final void run() {
        radio.removeDialog(3);
        Radio5674.postTrackInfo(radio, item, result);
        Radio5674.resetTrackInfoView(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio5674.startLoad(radio, item.getUrl());
    }

    StartPlaybackRunnable(Radio5674 radio, AudioItem audioitem, ShoutcastMetadata shoutcastmetadata) {
        this.radio = radio;
        item = audioitem;
        result = shoutcastmetadata;
    }

    private final Radio5674 radio;
    private final AudioItem item;
    private final ShoutcastMetadata result;
}
