/*
 * Fills the Radio6567 activity's trackInfo fields from the item alone and shows dialog 2. Title
 * and description come from the item, while artist, album, year and Shoutcast text are blank. It
 * first removes dialog 3 and clears the pending lookup fields, then resets the scroll offset to 0.
 */
package com.mivorio.dev130378.app167669;

final class PlayerShowTrackDialogTask implements Runnable {
   final Radio6567 activity;
   final AudioItem item;

   PlayerShowTrackDialogTask(Radio6567 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.getting7TrackInfo = null;
      this.activity.track7Task = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
