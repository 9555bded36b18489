/*
 * Updates the elapsed-time text, and the seek bar if there is one, from the audio service's
 * position. While the service is playing it reposts radio.timeUpdater after 1000 ms, so the
 * updates stop once playback stops. A position of -1 shows 0:00, and that -1 is still passed to
 * setProgress.
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdateTask3 implements Runnable {
  final Radio5670 radio;
  
  ProgressUpdateTask3(Radio5670 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void run() {
    if (radio.audioService != null) {
      if (radio.seekBar != null) {
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.seekBar.setProgress(position);
          radio.setTimeText(TimeFormat.format(position));
        } else {
          radio.seekBar.setProgress(position);
          radio.setTimeText("0:00");
        }
        
        if (radio.audioService.isPlaying()) {
          radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
        }
      } else {
        Radio5670 owner = radio;
        int position = radio.audioService.getPosition();
        if (position != -1) {
          radio.setTimeText(TimeFormat.format(position));
        } else {
          radio.setTimeText("0:00");
        }
        
        if (radio.audioService.isPlaying()) {
          // With no seek bar, this branch posts the next update on timeCurrent, so timeCurrent
          // must be non-null here.
          radio.timeCurrent.postDelayed(radio.timeUpdater, 1000L);
        }
      }
    }
  }
}
