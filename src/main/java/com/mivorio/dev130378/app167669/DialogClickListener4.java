/*
 * Clears the Radio6566 activity's showingTrackInfo flag when any button of the attached dialog is
 * clicked; which is ignored.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
   final Radio6566 activity;

   DialogClickListener4(Radio6566 activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.showingTrackInfo = false;
   }
}
