/*
 * When its dialog is cancelled, cancels radio.trackInfoTask with interruption, drops the task and
 * trackInfoItem references and removes dialog 3.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138

final class Radio19138CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio19138 radio;

    Radio19138CancelTaskListener(Radio19138 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.trackInfoTask != null)
        {
            // If no task is stored nothing happens, and dialog 3 is not removed here.
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }
}
