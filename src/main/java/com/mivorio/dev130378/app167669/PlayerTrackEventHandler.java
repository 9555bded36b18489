/*
 * Forwards a Radio6567 metadata result to showTrackInfoAsync together with the item this handler
 * was built for. On error codes -1 and -3 the failing source is stored in lastBad7Html; any other
 * code is ignored.
 */
package com.mivorio.dev130378.app167669;

final class PlayerTrackEventHandler implements PlaybackListener {
   final Radio6567 activity;
   final AudioItem item;

   PlayerTrackEventHandler(Radio6567 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(ShoutcastMetadata metadata) {
      this.activity.showTrackInfoAsync(this.item, metadata);
   }

   @Override
   public final void onError(String source, int code) {
      String message = "onError: " + code + " for: " + source;
      switch(code) {
      case -1:
      case -3:
         this.activity.lastBad7Html = source;
         return;
      default:
      }
   }
}
