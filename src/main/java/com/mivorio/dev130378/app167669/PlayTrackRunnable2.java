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
    
    /**
     * The metadata is applied before prepareInfoDialog so the dialog shows it. The URL is reported
     * only after dialog 2 is shown.
     */
    @Override
	public final void run() {
        this.activity.removeDialog(3);
        Radio5679.applyShoutcastMetadata(this.activity, this.item, this.metadata);
        Radio5679.prepareInfoDialog(this.activity);
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
        Radio5679.onTrackInfoShown(this.activity, this.item.getUrl());
    }
    
}
