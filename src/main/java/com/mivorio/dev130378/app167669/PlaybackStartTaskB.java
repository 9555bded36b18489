package com.mivorio.dev130378.app167669;

final class PlaybackStartTaskB implements Runnable {
  final Radio5671 radio;
  final AudioItem item;
  final ShoutcastMetadata track;
  
  PlaybackStartTaskB(Radio5671 radio, AudioItem item, ShoutcastMetadata track) {
    this.radio = radio;
    this.item = item;
    this.track = track;
  }
  
  @Override
  public final void run() {
    // Closes dialog 3, fills the track info from item and track, then opens dialog 2 and asks
    // isNewTitle about the item.
    radio.removeDialog(3);
    radio.setTrackInfo(item, track);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.isNewTitle(item.getUri());
  }
}
