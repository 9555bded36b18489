/*
 * Click listener for a dialog button: any button index clears radio.showingTrackInfo, the same
 * effect a cancel has through the cancel listener.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137

final class Radio19137ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio19137 radio;

    Radio19137ClickListener(Radio19137 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
