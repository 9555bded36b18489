package com.mivorio.dev130378.app167669;

/**
 * Fills the info fields from looked-up track data and then opens dialog 2.
 */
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
        Radio5679.clearInfoTask(this.activity);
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
        Radio5679.prepareInfoDialog(this.activity);
        this.activity.infoDialogShown = true;
        Radio5679.cancelInfoTimeout(this.activity);
        this.activity.showDialog(2);
    }
    
}
