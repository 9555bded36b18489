/*
 * Toggles the current-time view between visible (0) and invisible (4) on each run by flipping the
 * activity's trackInfoFlag, so the next run shows the opposite state; nothing happens while
 * timeCurrentView is null.
 */
package com.mivorio.dev130378.app167669;

final class BlinkRunnable6 implements Runnable {
   final Radio6567 activity;

   BlinkRunnable6(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.timeCurrentView != null) {
         if(this.activity.trackInfoFlag) {
            this.activity.timeCurrentView.setVisibility(0);
         } else {
            this.activity.timeCurrentView.setVisibility(4);
         }

         Radio6567 radio = this.activity;
         boolean visible = radio.trackInfoFlag;
         boolean toggled = false;
         if(!visible) {
            toggled = true;
         }

         radio.trackInfoFlag = toggled;
      }

   }
}
