package com.mivorio.dev130378.app167669;

import android.content.Context;

/**
 * An interstitial ad, with what is remembered while one is on screen: the audio it paused, to be
 * resumed when it closes.
 */
abstract class InterstitialHelperBase {
    static Context adContext;
    static boolean shouldResumeAudio;
    static boolean audioPaused;
    static AudioItem pausedAudioItem;

    /**
     * Loads the ad; true when one is ready to show.
     */
    abstract boolean load(Context context);

    /**
     * The ad closed: the audio is resumed once, not again.
     */
    static void handleAdClosed(Context context) {
        shouldResumeAudio = false;
    }
}
