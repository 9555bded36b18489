/*
 * Fills the track-info fields from the item alone and opens dialog 2. It removes dialog 3, clears
 * pendingItem and pendingTask, and copies the title, description and image from the item. Artist,
 * album, year and Shoutcast are blanked, and the scroll offset is reset to 0.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoFallbackTaskA implements Runnable {
  final Radio52925 radio;
  final AudioItem item;
  
  TrackInfoFallbackTaskA(Radio52925 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.pendingTask = null;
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
