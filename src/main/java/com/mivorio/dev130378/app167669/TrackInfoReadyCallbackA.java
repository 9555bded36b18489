/*
 * Receives loaded metadata for its item, fills the radio's track-info fields, then opens dialog 2.
 * Title, description and image always come from the item. Artist, album and year come from info,
 * or are blanked when info is null. The Shoutcast field is always blanked.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoReadyCallbackA implements MetadataListener {
  final Radio52925 radio;
  final AudioItem item;
  
  TrackInfoReadyCallbackA(Radio52925 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(TrackInfo info) {
    radio.removeDialog(3);
    radio.pendingItem = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoDescription = item.getDescription();
    if (info != null) {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoImage = item.getImageUrl();
    // Resetting the offset makes ScrollToLastTaskA, which reads trackInfoScrollY, scroll the new
    // dialog to the top.
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.pendingTask = null;
    radio.showDialog(2);
  }
}
