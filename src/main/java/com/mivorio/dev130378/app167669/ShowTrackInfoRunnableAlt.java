/*
 * Shows basic info for one item without metadata. It removes dialog 3, clears the pending item and
 * info task, and sets title and description from the item while emptying artist, album, year and
 * Shoutcast. It resets the scroll and raises showingTrackInfo before showDialog(2).
 */
package com.mivorio.dev130378.app167669;

final class ShowTrackInfoRunnableAlt implements Runnable {
    
    final Radio5679 activity;
    final AudioItem item;
    
    ShowTrackInfoRunnableAlt(Radio5679 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
	public final void run() {
        this.activity.removeDialog(3);
        Radio5679.clearPendingItem(this.activity);
        Radio5679.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Radio5679.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
    
}
