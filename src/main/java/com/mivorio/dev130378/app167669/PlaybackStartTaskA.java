package com.mivorio.dev130378.app167669;

final class PlaybackStartTaskA implements Runnable {
  final Radio5670 radio;
  final AudioItem item;
  final LoadResult track;
  
  PlaybackStartTaskA(Radio5670 radio, AudioItem item, LoadResult track) {
    this.radio = radio;
    this.item = item;
    this.track = track;
  }
  
  @Override
  public final void run() {
    // Closes dialog 3, hands item and track to access$3000, then opens dialog 2 and passes on the
    // id.
    radio.removeDialog(3);
    Radio5670.access$3000(radio, item, track);
    Radio5670.access$4400(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Radio5670.access$3900(radio, item.getId());
  }
}
