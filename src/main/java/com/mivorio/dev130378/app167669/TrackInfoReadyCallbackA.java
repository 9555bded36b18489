package com.mivorio.dev130378.app167669;

final class TrackInfoReadyCallbackA implements InfoListener {
  final Radio52925 radio;
  final AudioItem item;
  
  TrackInfoReadyCallbackA(Radio52925 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }
  
  /**
   * Closes dialog 3, then opens dialog 2 with the item's title and image plus whatever metadata
   * arrived.
   */
  @Override
  public final void onMetadataLoaded(TrackInfo info) {
    radio.removeDialog(3);
    Radio52925.access$4800(radio);
    radio.trackInfoTitle = item.getTitle();
    if (info != null) {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    } else {
      // A null result still opens the dialog, with artist, album and year blanked so earlier
      // values never show.
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    radio.trackInfoShoutcast = "";
    radio.trackInfoImage = item.getImage();
    Radio52925.access$4400(radio);
    radio.showingTrackInfo = true;
    Radio52925.access$5200(radio);
    radio.showDialog(2);
  }
}
