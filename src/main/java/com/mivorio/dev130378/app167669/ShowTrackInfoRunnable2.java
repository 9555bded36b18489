/*
 * Shows track info for an item using only the item's own title, description and image. It first
 * removes dialog 3 and clears the pending item and task. Artist, album, year and shoutcast are set
 * to empty strings, the scroll offset is reset to the top, and dialog 2 opens.
 */
package com.mivorio.dev130378.app167669;

final class ShowTrackInfoRunnable2 implements Runnable {
  final Radio6565 radio;
  final AudioItem item;

  ShowTrackInfoRunnable2(Radio6565 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.trackInfoTask = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoDescription = item.getDescription();
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoImage = item.getImageUrl();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
