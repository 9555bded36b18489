/*
 * Shows dialog 2 for one item with only its title and description: it removes dialog 3, clears the
 * pending item and current task, blanks artist, album, year and shoutcast text, and resets the
 * saved scroll before setting showingTrackInfo and calling showDialog.
 */
package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137, AudioItem

final class Radio19137ShowTrackRunnable
    implements Runnable
{

    final Radio19137 radio;
    final AudioItem item;

    Radio19137ShowTrackRunnable(Radio19137 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio19137.clearPendingItem(radio);
        Radio19137.clearCurrentTask(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio19137.resetScrollY(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
