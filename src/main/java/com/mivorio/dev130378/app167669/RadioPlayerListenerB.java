/*
 * Passes loaded Shoutcast metadata for its item to radio.showTrackInfo. On error, categories -1
 * and -3 keep the error text in lastMetadataHtml. Other categories change nothing on the radio.
 */
package com.mivorio.dev130378.app167669;

final class RadioPlayerListenerB implements PlaybackListener {
  final Radio5670 radio;
  final AudioItem item;
  
  RadioPlayerListenerB(Radio5670 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onResult(ShoutcastMetadata track) {
    radio.showTrackInfo(item, track);
  }
  
  @Override
  public final void onError(String error, int category) {
    String message = "onError: " + category + " for: " + error;
    switch (category) {
      case -1:
      case -3:
        radio.lastMetadataHtml = error;
        break;
      default:
        break;
    }
  }
}
