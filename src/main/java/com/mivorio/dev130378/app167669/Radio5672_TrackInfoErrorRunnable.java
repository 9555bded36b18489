/*
 * Fallback for a failed asset tag read: dialog 2 opens with the item's title and description only,
 * and the artist, album, year and stream sections are left empty.
 */
package com.mivorio.dev130378.app167669;

/**
 * Shows Radio5672's track info dialog with the title alone when an asset cannot be opened.
 */
final class Radio5672_TrackInfoErrorRunnable implements Runnable
{
    final Radio5672 radio;
    final AudioItem item;

    Radio5672_TrackInfoErrorRunnable(Radio5672 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        // Both are cleared before the dialog shows, so nothing still marks a fetch as pending for
        // this item.
        radio.pendingItem = null;
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
