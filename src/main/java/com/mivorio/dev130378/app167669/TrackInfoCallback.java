/*
 * Receives the loaded metadata for one item, removes dialog 3 and fills the activity's track-info
 * fields. Title and description come from the item; artist, album and year come from trackInfo.
 */
package com.mivorio.dev130378.app167669;

final class TrackInfoCallback implements MetadataListener {
    
    final Radio5674 activity;
    final AudioItem item;
    
    TrackInfoCallback(Radio5674 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        this.activity.trackInfoItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null trackInfo blanks artist, album and year so that no values from an earlier
        // track remain.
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
        // The scroll offset, showingTrackInfo and the task reference are all set before
        // showDialog(2) is called.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.metadataTask = null;
        this.activity.showDialog(2);
    }
    
}
