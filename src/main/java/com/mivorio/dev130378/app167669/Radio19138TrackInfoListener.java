/*
 * Shows loaded TrackInfo for one item in dialog 2, after removing dialog 3 and clearing
 * trackInfoItem.
 */
package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138, AudioItem

final class Radio19138TrackInfoListener
    implements MetadataListener
{

    final Radio19138 radio;
    final AudioItem item;

    Radio19138TrackInfoListener(Radio19138 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null TrackInfo still opens the dialog with artist, album and year blank; title and
        // description always come from the item.
        if (trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        // trackInfoTask is dropped only once every field is set, right before showDialog.
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
