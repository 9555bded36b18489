/*
 * Builds track info from the item only. It closes dialog 3 and nulls trackInfoItem and
 * trackInfoTask. Title, description and image come from the item, while artist, album, year and
 * Shoutcast are set to empty. The scroll resets to 0 and dialog 2 opens.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoFallbackTaskB implements Runnable {
  final Radio5670 radio;
  final AudioItem item;
  
  TrackInfoFallbackTaskB(Radio5670 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.trackInfoItem = null;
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
