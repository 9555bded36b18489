package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class PlayerLoadTaskCancelListener implements DialogInterface.OnCancelListener {
   final Radio6567 activity;

   PlayerLoadTaskCancelListener(Radio6567 activity) {
      this.activity = activity;
   }

   /**
    * Does nothing when no track-info task exists. Otherwise the task is cancelled with
    * interruption allowed and dialog 3 is removed.
    */
   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.activity.trackInfoTask != null) {
         this.activity.trackInfoTask.cancel(true);
         Radio6567.updateTrackInfoView(this.activity);
         Radio6567.resetTrackInfo(this.activity);
         this.activity.removeDialog(3);
      }

   }
}
