/*
 * Passes a playback result together with its item to Radio5760.showTrackInfo. On error, codes -1
 * and -3 store the error string in lastMetadataHtml; any other code is ignored.
 */
package com.mivorio.dev130378.app167669;

final class RadioMediaListener implements PlaybackListener {

    final Radio5760 radio;
    final AudioItem item;

    RadioMediaListener(Radio5760 radio5760, AudioItem audioitem) {
        this.radio = radio5760;
        this.item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastMetadata loadresult) {
        radio.showTrackInfo(item, loadresult);
    }

    @Override
    public final void onError(String s, int i) {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        switch (i) {
            default:
                break;
                
            // Both handled codes take the same path and keep s unchanged.
            case -1:
                radio.lastMetadataHtml = s;
                break;

            case -3:
                radio.lastMetadataHtml = s;
                break;
        }
    }
}
