package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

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
     * Shows the loaded ad, if one has loaded.
     */
    abstract void show(Context context);

    /**
     * The ad shows: the track that plays is paused and kept until the ad closes.
     */
    static void handleAdShown(final Context context) {
        adContext = context;
        shouldResumeAudio = true;
        context.bindService(new Intent(context, AudioService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                AudioService service = (AudioService) ((ServiceBinder) binder).getService();
                // an ad that closed before the service answered leaves the audio alone
                if (adContext == context && service.isPlaying()) {
                    pausedAudioItem = service.getCurrentItem();
                    audioPaused = true;
                    service.pauseIfPlaying();
                }
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * The ad closed: the audio is resumed once, not again.
     */
    static void handleAdClosed(Context context) {
        shouldResumeAudio = false;
    }
}
