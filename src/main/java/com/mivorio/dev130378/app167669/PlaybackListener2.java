/*
 * Listener bound to one AudioItem. It forwards Shoutcast results to Radio5673.showMetadata. On
 * error codes -3 or -1 it stores the given string in lastInfoHtml.
 */
package com.mivorio.dev130378.app167669;

final class PlaybackListener2 implements PlaybackListener {
    @Override
    public final void onResult(ShoutcastMetadata shoutcastmetadata) {
        radio.showMetadata(item, shoutcastmetadata);
    }

    @Override
    public final void onError(String s, int i) {
        (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Both codes share one branch. Any other code changes nothing.
        switch (i) {
            case -3:
            case -1:
                radio.lastInfoHtml = s;
                break;
            default:
                break;
        }
    }

    PlaybackListener2(Radio5673 radio, AudioItem audioitem) {
        this.radio = radio;
        item = audioitem;
    }

    private final Radio5673 radio;
    private final AudioItem item;
}
