package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19139, LoadResult, AudioItem

final class Radio19139ApplyTrackRunnable
    implements Runnable
{

    final Radio19139 radio;
    final LoadResult track;
    final AudioItem item;

    Radio19139ApplyTrackRunnable(Radio19139 radio1, AudioItem audioitem, LoadResult loadresult)
    {
        radio = radio1;
        item = audioitem;
        track = loadresult;
    }

    /**
     * Dialog 3 is removed before dialog 2 is shown. The fields are applied and refreshed first so
     * dialog 2 shows this track, and onTrackInfoShown runs after display.
     */
    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Radio19139.applyTrackInfo(radio, item, track);
        Radio19139.refreshTrackInfo(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Radio19139.onTrackInfoShown(radio, item.getUrl());
    }
}
