/*
 * On a loaded lookup, removes dialog 3, fills the Radio6567 activity's trackInfo fields and shows
 * dialog 2. The title and description come from the item, and artist, album and year come from the
 * TrackInfo. The Shoutcast text is blanked and the scroll offset reset to 0.
 */
package com.mivorio.dev130378.app167669;

final class PlayerTrackInfoCallback implements MetadataListener {
   final Radio6567 activity;
   final AudioItem item;

   PlayerTrackInfoCallback(Radio6567 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo info) {
      this.activity.removeDialog(3);
      this.activity.getting7TrackInfo = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null info still shows the dialog, with artist, album and year blank.
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      // track7Task is cleared just before showDialog, while getting7TrackInfo is cleared at the
      // start.
      this.activity.track7Task = null;
      this.activity.showDialog(2);
   }
}
