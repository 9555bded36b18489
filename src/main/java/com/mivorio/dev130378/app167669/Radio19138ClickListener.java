/*
 * Click listener for a dialog button: any button index clears radio.showingTrackInfo, matching
 * what a cancel does.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138

final class Radio19138ClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Radio19138 radio;

    Radio19138ClickListener(Radio19138 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        radio.showingTrackInfo = false;
    }
}
