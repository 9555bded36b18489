/*
 * Clears the Radio6566 activity's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
   final Radio6566 activity;

   DialogCancelListener4(Radio6566 activity) {
      this.activity = activity;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.activity.showingTrackInfo = false;
   }
}
