package com.mivorio.dev130378.app167669;

final class PlaybackStartTaskA implements Runnable {
  final Radio5670 radio;
  final AudioItem item;
  final ShoutcastMetadata track;
  
  PlaybackStartTaskA(Radio5670 radio, AudioItem item, ShoutcastMetadata track) {
    this.radio = radio;
    this.item = item;
    this.track = track;
  }
  
  @Override
  public final void run() {
    // Closes dialog 3, fills the track info from item and track, then opens dialog 2 and asks
    // isNewMetadata about the item.
    radio.removeDialog(3);
    radio.setTrackInfo(item, track);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.isNewMetadata(item.getUri());
  }
}
