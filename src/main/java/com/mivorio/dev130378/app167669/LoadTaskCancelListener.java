/*
 * When the attached dialog is cancelled, cancels the Radio6566 activity's track info task with
 * interruption, clears trackInfoTask and infoItem, and removes dialog 3. If no task is set,
 * nothing happens.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio6566 activity;

   LoadTaskCancelListener(Radio6566 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         this.activity.trackInfoTask = null;
         this.activity.infoItem = null;
         this.activity.removeDialog(3);
      }

   }
}
