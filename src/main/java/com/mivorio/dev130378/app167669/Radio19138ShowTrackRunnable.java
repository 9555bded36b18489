/*
 * Fills the track fields from the item's title and description alone, blanking artist, album, year
 * and shoutcast text, after removing dialog 3 and clearing trackInfoItem and trackInfoTask; it
 * then resets the scroll to 0 and shows dialog 2.
 */
package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138, AudioItem

final class Radio19138ShowTrackRunnable
    implements Runnable
{

    final Radio19138 radio;
    final AudioItem item;

    Radio19138ShowTrackRunnable(Radio19138 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
