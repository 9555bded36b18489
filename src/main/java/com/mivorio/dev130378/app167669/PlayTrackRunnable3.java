package com.mivorio.dev130378.app167669;

final class PlayTrackRunnable3 implements Runnable {
  final Radio6565 radio;
  final AudioItem item;
  final LoadResult info;

  PlayTrackRunnable3(Radio6565 radio, AudioItem item, LoadResult info) {
    this.radio = radio;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run() {
    // Dialog 3 is removed before dialog 2 opens. showingTrackInfo is set before showDialog, so it
    // is true while dialog 2 shows.
    radio.removeDialog(3);
    Radio6565.access$3000(radio, item, info);
    Radio6565.access$4400(radio);
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    Radio6565.access$3900(radio, item.getId());
  }
}
