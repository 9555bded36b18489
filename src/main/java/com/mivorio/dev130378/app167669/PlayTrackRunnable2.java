/*
 * Replaces dialog 3 with dialog 2 for one item: the track-info fields are filled from the item and
 * its ShoutcastMetadata and the scroll offset is reset before showDialog(2) is called. Afterwards
 * checkNewHtml is given the item's URI.
 */
package com.mivorio.dev130378.app167669;

final class PlayTrackRunnable2 implements Runnable {
    
    final Radio5679 activity;
    final AudioItem item;
    final ShoutcastMetadata metadata;
    
    PlayTrackRunnable2(Radio5679 activity, AudioItem item, ShoutcastMetadata metadata) {
        super();
        this.activity = activity;
        this.item = item;
        this.metadata = metadata;
    }
    
    @Override
	public final void run() {
        this.activity.removeDialog(3);
        Radio5679.fillTrackInfo(this.activity, this.item, this.metadata);
        Radio5679.clearTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Radio5679.checkNewHtml(this.activity, this.item.getUri());
    }
    
}
