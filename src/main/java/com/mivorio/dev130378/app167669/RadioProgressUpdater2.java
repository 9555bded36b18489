/*
 * Copies radio.audioService's position to the seek bar and time text. While playing, it reposts
 * radio.positionUpdater after 1000 ms, so the display ticks every second until a run finds
 * playback stopped. A position of -1 is shown as 0:00, and nothing happens while audioService is
 * null.
 */
package com.mivorio.dev130378.app167669;

final class RadioProgressUpdater2 implements Runnable {

    final Radio6564 radio;

    RadioProgressUpdater2(Radio6564 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int time = radio.audioService.getPosition();
                // A -1 position still goes to setProgress unchanged; only the text falls back to
                // 0:00.
                if (time != -1) {
                    radio.seekBar.setProgress(time);
                    radio.setTimeText(TimeFormat.format(time));
                } else {
                    radio.seekBar.setProgress(time);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar, the repost goes through timeCurrentView.
                final int time = radio.audioService.getPosition();
                if (time != -1) {
                    radio.setTimeText(TimeFormat.format(time));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
