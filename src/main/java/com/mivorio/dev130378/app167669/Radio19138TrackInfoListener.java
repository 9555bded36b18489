package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138, AudioItem

final class Radio19138TrackInfoListener
    implements InfoListener
{

    final Radio19138 radio;
    final AudioItem item;

    Radio19138TrackInfoListener(Radio19138 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    /**
     * Removes dialog 3 before showing dialog 2. Title and description always come from the item,
     * never from trackinfo.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        radio.removeDialog(3);
        Radio19138.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        if (trackinfo != null)
        {
            radio.trackInfoArtist = trackinfo.getArtist();
            radio.trackInfoAlbum = trackinfo.getAlbum();
            radio.trackInfoYear = trackinfo.getYear();
        } else
        {
            // A null trackinfo blanks artist, album and year rather than keeping earlier values.
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio19138.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        Radio19138.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }
}
