/*
 * Refreshes the Radio6567 playback position once a second. Each run reads the audio service's
 * position and shows it on the seek bar, when present, and as time text. It re-posts the
 * activity's progressUpdater 1000 ms later only while the service is playing. After a stop or
 * pause the chain ends, and a new post is needed to restart it.
 */
package com.mivorio.dev130378.app167669;

final class PlayerProgressTicker implements Runnable {
   final Radio6567 activity;

   PlayerProgressTicker(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      int position;
      // With a null audioService nothing is updated and nothing is re-posted.
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            position = this.activity.audioService.getPosition();
            // A position of -1 is shown as "0:00" and is not formatted.
            if(position == -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText("0:00");
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setTimeText(TimeFormat.format(position));
            }

            if(this.activity.audioService.isPlaying()) {
               // The activity's progressUpdater field is posted, not this instance, so the chain
               // continues with whatever runnable that field holds.
               this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
               return;
            }
         } else {
            // With no seek bar, only timeCurrentView is updated
            // and re-posted.
            position = this.activity.audioService.getPosition();
            if(position == -1) {
               this.activity.setTimeText("0:00");
            } else {
               this.activity.setTimeText(TimeFormat.format(position));
            }

            if(this.activity.audioService.isPlaying()) {
               this.activity.timeCurrentView.postDelayed(this.activity.progressUpdater, 1000L);
               return;
            }
         }
      }

   }
}
