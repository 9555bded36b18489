/*
 * Receives loaded metadata for one item and shows it on Radio6565. It removes dialog 3 and clears
 * the pending item. It fills title, description and image from the item, and artist, album and
 * year from the metadata, using empty strings when the metadata is null. It then resets the scroll
 * offset, clears the task and opens dialog 2.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoCallback2 implements MetadataListener {
  final Radio6565 radio;
  final AudioItem item;

  TrackInfoCallback2(Radio6565 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo info) {
    radio.removeDialog(3);
    radio.pendingTrackInfoItem = null;
    radio.trackInfoTitle = item.getTitle();
    radio.trackInfoDescription = item.getDescription();
    if (info != null)
    {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    } else {
      radio.trackInfoArtist = "";
      radio.trackInfoAlbum = "";
      radio.trackInfoYear = "";
    }
    // The shoutcast field is always emptied on this path, so no value from an earlier track
    // remains.
    radio.trackInfoShoutcast = "";
    radio.trackInfoImage = item.getImageUrl();
    radio.trackInfoScrollY = 0;
    radio.showingTrackInfo = true;
    radio.trackInfoTask = null;
    radio.showDialog(2);
  }
}
