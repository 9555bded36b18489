/*
 * Hands loaded Shoutcast metadata for the item it was built with to radio.postTrackInfo. On error,
 * categories -1 and -3 store the error text in lastBadHtml. Every other category leaves the radio
 * unchanged.
 */
package com.mivorio.dev130378.app167669;

final class RadioPlayerListenerA implements PlaybackListener {
  final Radio52925 radio;
  final AudioItem item;
  
  RadioPlayerListenerA(Radio52925 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onResult(ShoutcastMetadata track) {
    radio.postTrackInfo(item, track);
  }
  
  @Override
  public final void onError(String error, int category) {
    String message = "onError: " + category + " for: " + error;
    switch (category) {
      case -1:
      case -3:
        radio.lastBadHtml = error;
        break;
      default:
        break;
    }
  }
}
