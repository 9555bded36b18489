/*
 * Clears the Radio6567 activity's showingTrackInfo flag when any button of the attached dialog is
 * clicked; which is ignored.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {
   final Radio6567 activity;

   PlayerDialogClickListener(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
