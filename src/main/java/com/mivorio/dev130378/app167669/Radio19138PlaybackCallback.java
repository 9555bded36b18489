/*
 * Handles one metadata load for an AudioItem: a result goes with that item to
 * radio.applyTrackInfo, and some errors keep their text in radio.lastPageHtml.
 */
package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138, AudioItem

final class Radio19138PlaybackCallback
    implements PlaybackListener
{

    final Radio19138 radio;
    final AudioItem item;

    Radio19138PlaybackCallback(Radio19138 radio1, AudioItem audioitem)
    {
        radio = radio1;
        item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastMetadata loadresult)
    {
        radio.applyTrackInfo(item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Codes -3 and -1 store the string s; all other codes are ignored.
        switch (i)
        {
        case -3:
        case -1:
            radio.lastPageHtml = s;
            break;

        default:
            break;
        }
    }
}
