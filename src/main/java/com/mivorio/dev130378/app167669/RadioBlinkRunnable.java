package com.mivorio.dev130378.app167669;

final class RadioBlinkRunnable implements Runnable {

    final Radio5760 radio;

    RadioBlinkRunnable(Radio5760 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void run() {
        // Each run toggles the time view: visible (0) when autoPlay is set, invisible (4)
        // otherwise. The flag is then flipped, so repeated posts make it blink.
        if (radio.currentTimeView != null) {
            boolean flag;
            if (radio.autoPlay) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            if (!radio.autoPlay) {
                flag = true;
            } else {
                flag = false;
            }
            radio.autoPlay = flag;
        }
    }
}
