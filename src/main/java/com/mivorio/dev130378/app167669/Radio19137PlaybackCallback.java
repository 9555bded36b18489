/*
 * Receives the outcome of a metadata load for one AudioItem: a result is handed with that item to
 * Radio19137.postMetadata, and some errors keep their text in radio.lastHtml.
 */
package com.mivorio.dev130378.app167669;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137, AudioItem

final class Radio19137PlaybackCallback
    implements PlaybackListener
{

    final Radio19137 radio;
    final AudioItem item;

    Radio19137PlaybackCallback(Radio19137 radio, AudioItem audioitem)
    {
        this.radio = radio;
        item = audioitem;
    }

    @Override
    public final void onResult(ShoutcastMetadata loadresult)
    {
        Radio19137.postMetadata(radio, item, loadresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 store the string; any other code is dropped.
        switch (i)
        {
        case -3:
        case -1:
            radio.lastHtml = s;
            break;

        default:
            break;
        }
    }
}
