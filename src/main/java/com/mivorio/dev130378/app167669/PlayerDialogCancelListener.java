/*
 * Clears the Radio6567 activity's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
   final Radio6567 activity;

   PlayerDialogCancelListener(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
