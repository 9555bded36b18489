/*
 * Cancel listener that aborts the running radio.currentTask when its dialog is cancelled, then
 * clears the task and pending item and removes dialog 3.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19137

final class Radio19137CancelTaskListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Radio19137 radio;

    Radio19137CancelTaskListener(Radio19137 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        if (radio.currentTask != null)
        {
            // Cancelling comes first, since after the clear nothing holds the task to cancel.
            radio.currentTask.cancel(true);
            Radio19137.clearCurrentTask(radio);
            Radio19137.clearPendingItem(radio);
            radio.removeDialog(3);
        }
    }
}
