/*
 * Callback for one item's metadata request. A result is handed to Radio6565.loadTrackInfo together
 * with the item. Error codes -1 and -3 store the failing id in lastUrl, and any other code changes
 * nothing.
 */
package com.mivorio.dev130378.app167669;

final class TrackCallback implements PlaybackListener {
  final Radio6565 radio;
  final AudioItem item;

  TrackCallback(Radio6565 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onResult(ShoutcastMetadata info) {
      radio.loadTrackInfo(item, info);
  }

  @Override
  public final void onError(String id, int error) {
    StringBuilder sb = new StringBuilder();
    sb.append("onError: ");
    sb.append(error);
    sb.append(" for: ");
    sb.append(id);
    sb.toString();
    switch (error) {
      case -1:
      case -3:
        radio.lastUrl = id;
        break;
      default:
        break;
    }
  }
}
