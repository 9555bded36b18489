package com.mivorio.dev130378.app167669;

final class PlayerTrackEventHandler implements PlaybackCallback {
   final Radio6567 activity;
   final AudioItem item;

   PlayerTrackEventHandler(Radio6567 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   /**
    * Forwards the metadata together with the item this handler was built for.
    */
   @Override
   public final void onMetadata(ShoutcastMetadata metadata) {
      Radio6567.showTrackInfoAsync(this.activity, this.item, metadata);
   }

   @Override
   public final void onError(String source, int code) {
      String message = "onError: " + code + " for: " + source;
      switch(code) {
      case -1:
      case -3:
         this.activity.lastBadHtml = source;
         return;
      default:
      }
   }
}
