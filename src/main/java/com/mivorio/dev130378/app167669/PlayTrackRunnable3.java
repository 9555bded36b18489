/*
 * Shows fetched track metadata on Radio6565. It removes dialog 3, applies the item and metadata,
 * resets the saved scroll offset to the top, marks the info as showing and opens dialog 2. It then
 * passes the item URI to isDifferentFromLast.
 */
package com.mivorio.dev130378.app167669;

final class PlayTrackRunnable3 implements Runnable {
  final Radio6565 radio;
  final AudioItem item;
  final ShoutcastMetadata info;

  PlayTrackRunnable3(Radio6565 radio, AudioItem item, ShoutcastMetadata info) {
    this.radio = radio;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.applyTrackInfo(item, info);
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.isDifferentFromLast(item.getUri());
  }
}
