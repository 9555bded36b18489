/*
 * Relays the outcome of a playback request for one item. A result hands the item and its
 * ShoutcastMetadata to the activity's postTrackInfo, and an error only records the URL in lastUrl
 * for some codes.
 */
package com.mivorio.dev130378.app167669;

final class PlaybackResultListener implements PlaybackListener {
    
    final Radio5674 activity;
    final AudioItem item;
    
    PlaybackResultListener(Radio5674 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public final void onResult(ShoutcastMetadata metadata) {
        this.activity.postTrackInfo(this.item, metadata);
    }

    @Override
	public final void onError(String url, int code) {
        // This text is built but not passed anywhere.
        String message = "onError: " + code + " for: " + url;
        // Only codes -1 and -3 record the URL in lastUrl. Every other code is ignored.
        switch(code) {
            case -1: 
            case -3: {
                this.activity.lastUrl = url;
                break;
            }
        }
    }
    
}
