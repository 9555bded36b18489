package com.mivorio.dev130378.app167669;

final class PlayTrackWithInfoRunnable implements Runnable {
  final Radio6566 radio;
  final AudioItem item;
  final LoadResult info;

  PlayTrackWithInfoRunnable(Radio6566 radio, AudioItem item, LoadResult info) {
    this.radio = radio;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run() {
    // Removes dialog 3 before opening dialog 2, and sets showingTrackInfo before showDialog.
    radio.removeDialog(3);
    Radio6566.access$3000(radio, item, info);
    Radio6566.access$4400(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Radio6566.access$3900(radio, item.getId());
  }
}
