package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138, ShoutcastMetadata, AudioItem

final class Radio19138ApplyTrackRunnable
    implements Runnable
{

    final Radio19138 radio;
    final ShoutcastMetadata track;
    final AudioItem item;

    Radio19138ApplyTrackRunnable(Radio19138 radio1, AudioItem audioitem, ShoutcastMetadata loadresult)
    {
        radio = radio1;
        item = audioitem;
        track = loadresult;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. The fields are applied and refreshed first so
     * dialog 2 shows this track, and hasNewHtml is asked about the item after display.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.setTrackInfo(item, track);
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        radio.hasNewHtml(item.getUri());
    }
}
