/*
 * Swaps progress dialog 3 for info dialog 2 once setTrackInfo has filled the fields from the
 * stream's metadata, then passes the item's URI to hasNewInfoHtml.
 */
package com.mivorio.dev130378.app167669;

/**
 * Replaces Radio5672's "getting track info" dialog with the track info of a stream.
 */
final class Radio5672_ShowTrackInfoRunnable implements Runnable
{
    final Radio5672 radio;
    final AudioItem item;
    final ShoutcastMetadata metadata;

    Radio5672_ShowTrackInfoRunnable(Radio5672 radio, AudioItem item, ShoutcastMetadata metadata)
    {
        this.radio = radio;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.setTrackInfo(item, metadata);
        // These are set before showDialog(2), so the dialog is prepared with this track's values
        // and a zero scroll offset.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.hasNewInfoHtml(item.getUri());
    }
}
