package com.mivorio.dev130378.app167669;

final class PlaybackStartTaskB implements Runnable {
  final Radio5671 radio;
  final AudioItem item;
  final LoadResult track;
  
  PlaybackStartTaskB(Radio5671 radio, AudioItem item, LoadResult track) {
    this.radio = radio;
    this.item = item;
    this.track = track;
  }
  
  @Override
  public final void run() {
    // Closes dialog 3, hands item and track to access$3000, then opens dialog 2 and passes on the
    // id.
    radio.removeDialog(3);
    Radio5671.access$3000(radio, item, track);
    Radio5671.access$4400(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Radio5671.access$3900(radio, item.getId());
  }
}
