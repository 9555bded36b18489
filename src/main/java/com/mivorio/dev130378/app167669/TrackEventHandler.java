/*
 * Forwards a Radio6566 metadata result to postTrackInfo together with the item this handler was
 * built for. On error codes -1 and -3 the failing source is stored in lastHtml; any other code is
 * ignored.
 */
package com.mivorio.dev130378.app167669;

final class TrackEventHandler implements PlaybackListener {
   final Radio6566 activity;
   final AudioItem item;

   TrackEventHandler(Radio6566 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(ShoutcastMetadata metadata) {
      this.activity.postTrackInfo(this.item, metadata);
   }

   @Override
   public final void onError(String source, int code) {
      String message = "onError: " + code + " for: " + source;
      switch(code) {
      case -1:
      case -3:
         this.activity.lastHtml = source;
         return;
      default:
      }
   }
}
