package com.mivorio.dev130378.app167669;

/**
 * Download callback tied to one AudioItem; every successful load is handed to
 * Radio6563.postTrackInfoFor together with that item.
 */
final class LegacyDownloadListener implements PlaybackListener {

    final Radio6563 radio;
    final AudioItem item;

    LegacyDownloadListener(Radio6563 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(final ShoutcastMetadata result) {
        Radio6563.postTrackInfoFor(radio, item, result);
    }

    @Override
    public final void onError(final String id, final int errorCode) {
        String message = "onError: " + errorCode + " for: " + id;
        // Only codes -1 and -3 record the failing id in lastBad7Html; any other code leaves it
        // unchanged.
        switch (errorCode) {
            case -1:
            case -3:
                radio.lastBad7Html = id;
                break;
        }
    }
}
