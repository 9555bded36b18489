package com.mivorio.dev130378.app167669;

/**
 * Fills the info fields from looked-up track data and then opens dialog 2.
 */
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
        Radio5674.clearInfoTask(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        // A null trackInfo blanks artist, album and details so that no values from an earlier
        // track remain.
        if(trackInfo != null) {
            this.activity.infoArtist = trackInfo.getArtist();
            this.activity.infoAlbum = trackInfo.getAlbum();
            this.activity.infoDetails = trackInfo.getDetails();
        }
        else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoDetails = "";
        }
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.getDescription();
        Radio5674.prepareInfoDialog(this.activity);
        this.activity.infoDialogShown = true;
        Radio5674.cancelInfoTimeout(this.activity);
        this.activity.showDialog(2);
    }
    
}
