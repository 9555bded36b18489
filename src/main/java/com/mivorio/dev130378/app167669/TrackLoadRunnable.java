package com.mivorio.dev130378.app167669;

final class TrackLoadRunnable implements Runnable {
   final Radio6567 activity;
   final AudioItem item;
   final ShoutcastMetadata metadata;

   TrackLoadRunnable(Radio6567 activity, AudioItem item, ShoutcastMetadata metadata) {
      this.activity = activity;
      this.item = item;
      this.metadata = metadata;
   }

   /**
    * Fills the info fields from the Shoutcast metadata before showing dialog 2; isNewStatus is
    * asked about the item afterwards.
    */
   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.setTrackInfo(this.item, this.metadata);
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      this.activity.isNewStatus(this.item.getUri());
   }
}
