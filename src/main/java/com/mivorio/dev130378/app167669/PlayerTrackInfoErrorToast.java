/*
 * Removes dialog 3 on the Radio6567 activity and shows unable_to_get_track_info as a long toast
 * (duration 1).
 */
package com.mivorio.dev130378.app167669;

import android.widget.Toast;

final class PlayerTrackInfoErrorToast implements Runnable {
   final Radio6567 activity;

   PlayerTrackInfoErrorToast(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
   }
}
