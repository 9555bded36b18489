/*
 * Self-rescheduling one-second tick for Radio5674. It reads the player position and shows it
 * formatted as the current time, moving the seekBar as well when one exists. It reposts itself
 * through progressUpdater only while the player is playing, so a pause or stop ends the loop until
 * something posts it again.
 */
package com.mivorio.dev130378.app167669;

final class ProgressTickRunnable implements Runnable {
    public final void run() {
        if (radio.audioService != null) {
            int i;
            // Without a seekBar the repost goes through currentTimeView, which must then be
            // non-null.
            if (radio.seekBar == null) {
                i = radio.audioService.getPosition();
                // A position of -1 shows "0:00".
                if (i != -1)
                    radio.setCurrentTimeText(TimeFormat.format(i));
                else
                    radio.setCurrentTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
            } else {
                i = radio.audioService.getPosition();
                if (i != -1) {
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText(TimeFormat.format(i));
                } else {
                    // -1 is passed to setProgress as is. Only the text falls back to "0:00".
                    radio.seekBar.setProgress(i);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
            }
        }
    }

    ProgressTickRunnable(Radio5674 radio) {
        this.radio = radio;
    }

    private final Radio5674 radio;
}
