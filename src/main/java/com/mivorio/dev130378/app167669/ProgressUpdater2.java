/*
 * Shows the audio service's position as time text, and on the seek bar when one exists. While
 * playing it re-posts progressRunnable one second later, so updates repeat until playback stops.
 */
package com.mivorio.dev130378.app167669;

final class ProgressUpdater2 implements Runnable {
    private final Radio5680 radio;

    ProgressUpdater2(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int curPos = radio.audioService.getPosition();
                // -1 means no position: the seek bar still receives -1, while the text reads
                // "0:00".
                if (curPos != -1) {
                    radio.seekBar.setProgress(curPos);
                    radio.setTimeText(TimeFormat.format(curPos));
                } else {
                    radio.seekBar.setProgress(curPos);
                    radio.setTimeText("0:00");
                }

                // The chain continues only while playing; after a pause or stop, progressRunnable
                // has to be posted again to resume.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                // With no seek bar the runnable is re-posted through timeCurrentView, so this
                // branch expects that view to be set.
                int curPos = radio.audioService.getPosition();
                if (curPos != -1) {
                    radio.setTimeText(TimeFormat.format(curPos));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
