/*
 * Cancel listener for a dialog: when that dialog is cancelled it sets radio.showingTrackInfo to
 * false, so the flag no longer reports track info as showing.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137

final class Radio19137CancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio19137 radio;

    Radio19137CancelListener(Radio19137 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        radio.showingTrackInfo = false;
    }
}
