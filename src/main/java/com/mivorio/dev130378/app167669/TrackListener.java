/*
 * Passes a stream metadata result for one item to postTrackMetadata. For error codes -3 and -1 it
 * keeps the returned html in lastBadHtml.
 */
package com.mivorio.dev130378.app167669;

final class TrackListener implements PlaybackListener {
    private final Radio5680 radio;
    private final AudioItem item;

    TrackListener(Radio5680 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public void onResult(final ShoutcastMetadata info) {
        radio.postTrackMetadata(item, info);
    }

    @Override
    public void onError(String html, int code) {
        String message = "onError: " + code + " for: " + html;
        // Codes other than -3 and -1 leave lastBadHtml unchanged.
        switch (code) {
            case -3:
            case -1:
                radio.lastBadHtml = html;
                break;
        }

    }
}
