/*
 * Swaps dialog 3 for dialog 2 on Radio6563 through its static helpers: fill the track info from
 * the metadata, reset scroll, show, then pass the item's URI to hasNewHtml.
 */
package com.mivorio.dev130378.app167669;

final class RadioPlaybackStarterTwo implements Runnable {

    final ShoutcastMetadata result;
    final AudioItem item;
    final Radio6563 radio;

    RadioPlaybackStarterTwo(Radio6563 radio5760, AudioItem audioitem, ShoutcastMetadata loadresult) {
        this.radio = radio5760;
        this.item = audioitem;
        this.result = loadresult;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio6563.fillTrackInfo(radio, item, result);
        // Runs after fillTrackInfo and before the showing flag is set.
        Radio6563.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio6563.hasNewHtml(radio, item.getUri());
    }
}
