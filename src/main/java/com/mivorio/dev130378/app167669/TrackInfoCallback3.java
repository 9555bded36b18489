/*
 * On a loaded lookup, removes dialog 3, fills the Radio6566 activity's info fields and shows
 * dialog 2. The title and description come from the item, and artist, album and year come from the
 * TrackInfo. The Shoutcast text is blanked and the scroll offset reset to 0.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoCallback3 implements MetadataListener {
   final Radio6566 activity;
   final AudioItem item;

   TrackInfoCallback3(Radio6566 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.infoItem = null;
      this.activity.infoTitle = this.item.getTitle();
      // A null info still shows the dialog, with artist, album and year blank.
      if(info != null) {
         this.activity.infoArtist = info.getArtist();
         this.activity.infoAlbum = info.getAlbum();
         this.activity.infoYear = info.getYear();
      } else {
         this.activity.infoArtist = "";
         this.activity.infoAlbum = "";
         this.activity.infoYear = "";
      }

      this.activity.infoShoutcast = "";
      this.activity.infoDescription = this.item.getDescription();
      this.activity.infoScrollY = 0;
      this.activity.showingTrackInfo = true;
      // trackInfoTask is cleared just before showDialog, while infoItem is cleared at the start.
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
   }
}
