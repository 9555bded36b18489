/*
 * Replaces dialog 3 with dialog 2 for one item: applyTrackInfo fills the fields from the
 * ShoutcastMetadata, scroll resets to 0, then isNewHtml receives the item's URI.
 */
package com.mivorio.dev130378.app167669;

final class RadioPlaybackStarter implements Runnable {

    final ShoutcastMetadata result;
    final AudioItem item;
    final Radio5760 radio;

    RadioPlaybackStarter(Radio5760 radio5760, AudioItem audioitem, ShoutcastMetadata loadresult) {
        this.radio = radio5760;
        this.item = audioitem;
        this.result = loadresult;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.applyTrackInfo(item, result);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        // Called after showDialog(2), so it runs with the dialog already requested.
        radio.isNewHtml(item.getUri());
    }
}
