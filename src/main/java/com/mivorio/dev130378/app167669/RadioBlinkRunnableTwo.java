/*
 * Blinks radio.timeCurrentView: each run shows it (0, visible) when playbackRequested is set,
 * hides it (4, invisible) otherwise, then inverts playbackRequested.
 */
package com.mivorio.dev130378.app167669;

final class RadioBlinkRunnableTwo implements Runnable {

    final Radio6563 radio;

    RadioBlinkRunnableTwo(Radio6563 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void run() {
        // With no time view the run does nothing, and the flag is not flipped either.
        if (radio.timeCurrentView != null) {
            boolean flag;
            if (radio.playbackRequested) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            if (!radio.playbackRequested) {
                flag = true;
            } else {
                flag = false;
            }
            radio.playbackRequested = flag;
        }
    }
}
