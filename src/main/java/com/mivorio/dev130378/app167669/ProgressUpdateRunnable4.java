/*
 * Updates the playback position display once a second while the service plays. It writes the
 * position to the seek bar when there is one, and formats the time text. After each update it
 * posts radio.progressUpdater again with a 1000 ms delay, but only while the service reports
 * playing, so the loop ends on its own when playback stops.
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdateRunnable4 implements Runnable {
  final Radio6565 radio;

  ProgressUpdateRunnable4(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    if (radio.audioService == null) return;
    if (radio.seekBar != null) {
      int posMilliseconds = radio.audioService.getPosition();
      // -1 means no position; the seek bar still receives -1, while the text shows 0:00.
      if (posMilliseconds != -1) {
        radio.seekBar.setProgress(posMilliseconds);
        radio.setTimeText(TimeFormat.format(posMilliseconds));
      } else {
        radio.seekBar.setProgress(posMilliseconds);
        radio.setTimeText("0:00");
      }
      if (radio.audioService.isPlaying())
        radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
    } else {
      Radio6565 boundRadio = radio;
      int position = radio.audioService.getPosition();
      if (position != -1) {
        radio.setTimeText(TimeFormat.format(position));
      } else {
        radio.setTimeText("0:00");
      }
      if (radio.audioService.isPlaying())
        radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
    }
  }
}
