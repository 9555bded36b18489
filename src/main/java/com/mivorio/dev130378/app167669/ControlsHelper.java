package com.mivorio.dev130378.app167669;

import android.os.Handler;

/**
 * Blinks the time display while playback is paused: startBlinking runs the blink task every half
 * second until stopBlinking stops it. The blink task toggles the view; making it visible again is
 * left to the caller.
 */
public class ControlsHelper {
    private static final long BLINK_MILLIS = 500;

    private final Handler handler = new Handler();
    private final Runnable blinkTask;
    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            blinkTask.run();
            handler.postDelayed(this, BLINK_MILLIS);
        }
    };

    public ControlsHelper(Runnable blinkTask) {
        this.blinkTask = blinkTask;
    }

    public void startBlinking() {
        handler.removeCallbacks(repeater);
        handler.postDelayed(repeater, BLINK_MILLIS);
    }

    public void stopBlinking() {
        handler.removeCallbacks(repeater);
    }
}
