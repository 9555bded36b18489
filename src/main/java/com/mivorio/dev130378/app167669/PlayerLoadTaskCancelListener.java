/*
 * When the attached dialog is cancelled, cancels the Radio6567 activity's track7Task with
 * interruption, clears it and getting7TrackInfo, and removes dialog 3. If no task is set, nothing
 * happens.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class PlayerLoadTaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio6567 activity;

   PlayerLoadTaskCancelListener(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.track7Task != null) {
         this.activity.track7Task.cancel(true);
         this.activity.track7Task = null;
         this.activity.getting7TrackInfo = null;
         this.activity.removeDialog(3);
      }

   }
}
