/*
 * Shows dialog 2 for an item without fetched metadata. It removes dialog 3, clears the pending
 * item and task, and takes title and description from the item. Artist, album, year and Shoutcast
 * are blanked and the scroll offset is set to 0 before showDialog(2).
 */
package com.mivorio.dev130378.app167669;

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
        this.activity.trackInfoItem = null;
        this.activity.metadataTask = null;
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
