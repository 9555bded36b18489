package com.mivorio.dev130378.app167669;

final class LegacyPlaybackStart implements Runnable {

    final Radio6564 radio;
    final AudioItem item;
    final LoadResult result;

    LegacyPlaybackStart(Radio6564 radio, AudioItem item, LoadResult result) {
        this.radio = radio;
        this.item = item;
        this.result = result;
    }

    /**
     * Applies the load result and builds the track info before showing dialog 2; the item id is
     * recorded afterwards with setInfoItemId.
     */
    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio6564.applyLoadResult(radio, item, result);
        Radio6564.buildTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio6564.setInfoItemId(radio, item.getId());
    }
}
