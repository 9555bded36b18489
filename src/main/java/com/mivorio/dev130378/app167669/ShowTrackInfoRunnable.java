package com.mivorio.dev130378.app167669;

/**
 * Opens the info dialog with only the item's title and description. Every looked-up field is
 * blanked first.
 */
final class ShowTrackInfoRunnable implements Runnable {
    
    final Radio5674 activity;
    final AudioItem item;
    
    ShowTrackInfoRunnable(Radio5674 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public final void run() {
        this.activity.removeDialog(3);
        Radio5674.clearInfoTask(this.activity);
        Radio5674.cancelInfoTimeout(this.activity);
        this.activity.infoTitle = this.item.getTitle();
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoDetails = "";
        this.activity.infoExtra = "";
        this.activity.infoDescription = this.item.getDescription();
        Radio5674.prepareInfoDialog(this.activity);
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
    
}
