package com.mivorio.dev130378.app167669;

/**
 * Download callback tied to one AudioItem; every successful load is handed to
 * Radio6564.showTrackInfo together with that item.
 */
final class RadioDownloadListener implements PlaybackListener {

    final Radio6564 radio;
    final AudioItem item;

    RadioDownloadListener(Radio6564 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onResult(final ShoutcastMetadata result) {
        radio.showTrackInfo(item, result);
    }

    @Override
    public final void onError(final String id, final int errorCode) {
        String message = "onError: " + errorCode + " for: " + id;
        // Only codes -1 and -3 record the failing id in lastStatusHtml; any other code leaves it
        // unchanged.
        switch (errorCode) {
            case -1:
            case -3:
                radio.lastStatusHtml = id;
                break;
        }
    }
}
