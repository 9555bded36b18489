package com.mivorio.dev130378.app167669;

/**
 * Radio52925's time updater: writes the position to the seek bar and the time text, and reposts
 * itself every 1000 ms while the service plays.
 */
final class PositionTickRunnable implements Runnable {
    final Radio52925 radio;

    PositionTickRunnable(Radio52925 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            int position = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                // A position of -1 is still written to the seek bar, but the time shows 0:00.
                radio.seekBar.setProgress(position);
            }
            radio.setTimeText(position != -1 ? TimeFormat.format(position) : "0:00");
            if (radio.audioService.isPlaying() && radio.timeView != null) {
                radio.timeView.postDelayed(radio.positionTicker, 1000L);
            }
        }
    }
}
