/*
 * Handles loaded metadata for one item. It removes dialog 3 and clears the pending item, then
 * takes title and description from the item and artist, album and year from trackInfo.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoCallbackAlt implements MetadataListener {
    
    final Radio5679 activity;
    final AudioItem item;
    
    TrackInfoCallbackAlt(Radio5679 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        Radio5679.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null trackInfo leaves these three fields empty, so no value from an earlier track
        // remains.
        if(trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.getArtist();
            this.activity.trackInfoAlbum = trackInfo.getAlbum();
            this.activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // The scroll reset, showingTrackInfo and the cleared info task all come before
        // showDialog(2).
        Radio5679.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        Radio5679.clearInfoTask(this.activity);
        this.activity.showDialog(2);
    }
    
}
