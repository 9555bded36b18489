/*
 * Shows fetched track metadata on Radio6566. It removes dialog 3, stores the item and metadata,
 * resets infoScrollY to the top, marks the info as showing and opens dialog 2. It then passes the
 * item URI to isNewHtml.
 */
package com.mivorio.dev130378.app167669;

final class PlayTrackWithInfoRunnable implements Runnable {
  final Radio6566 radio;
  final AudioItem item;
  final ShoutcastMetadata info;

  PlayTrackWithInfoRunnable(Radio6566 radio, AudioItem item, ShoutcastMetadata info) {
    this.radio = radio;
    this.item = item;
    this.info = info;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.setTrackInfo(item, info);
    radio.infoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
    radio.isNewHtml(item.getUri());
  }
}
