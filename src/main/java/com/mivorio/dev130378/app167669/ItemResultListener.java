/*
 * Playback listener bound to one AudioItem: it passes received Shoutcast metadata to the radio for
 * display and records the URL of some failed requests.
 */
package com.mivorio.dev130378.app167669;

final class ItemResultListener implements PlaybackListener {

    final Radio15607 radio;

    final AudioItem item;

	ItemResultListener(Radio15607 r, AudioItem i) {
		this.radio = r;
		this.item = i;
	}

	@Override
	public final void onResult(ShoutcastMetadata metadata) {
		this.radio.showTrackInfo(this.item, metadata);
	}

	@Override
	public final void onError(final String url, final int responseCode) {
		String message = "onError: " + responseCode + " for: " + url;

        switch(responseCode) {
        default:
            break;
        // Only codes -1 and -3 store the URL in lastHtml; every other code is ignored.
        case -1: case -3:
            this.radio.lastHtml = url;
            break;
        }
	}
}
