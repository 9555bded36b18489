/*
 * Fills the Radio6566 activity's info fields from the item alone and shows dialog 2. Title and
 * description come from the item, while artist, album, year and Shoutcast text are blank. Dialog
 * 3, infoItem and trackInfoTask are cleared first, and the scroll offset is reset to 0.
 */
package com.mivorio.dev130378.app167669;

final class ShowTrackDialogTask implements Runnable {
   final Radio6566 activity;
   final AudioItem item;

   ShowTrackDialogTask(Radio6566 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.infoItem = null;
      this.activity.trackInfoTask = null;
      this.activity.infoTitle = this.item.getTitle();
      this.activity.infoArtist = "";
      this.activity.infoAlbum = "";
      this.activity.infoYear = "";
      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
