/*
 * AdListener for one interstitial. It reports load results to its InterstitialHolder and, when the
 * ad closes, restores the audio state stored in InterstitialHelperBase before clearing the stored
 * ad context.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialHolder interstitialHolder;

    InterstitialAdListener(InterstitialHolder interstitialHolder) {
        this.interstitialHolder = interstitialHolder;
    }

    @Override
    public final void onAdClosed() {
        this.interstitialHolder.interstitialAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Audio is handled only when a context was stored and shouldResumeAudio is set.
        if (context != null && InterstitialHelperBase.shouldResumeAudio) {
            InterstitialHelperBase.handleAdClosed(context);
            // Resume the audio item that was paused for the ad
            if (InterstitialHelperBase.pausedAudioItem != null) {
                // Sends the stored item to AudioService with the PLAY_IF_PAUSED action, then
                // clears it so the same item is not resumed a second time.
                Intent intent = new Intent("com.mivorio.dev130378.app167669.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev130378.app167669.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                context.startService(intent);
                InterstitialHelperBase.pausedAudioItem = null;
            } else {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        // Cleared whether or not audio was resumed, so the next ad has to store its own context.
        InterstitialHelperBase.adContext = null;
        this.interstitialHolder.onAdDismissed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        String.format("onAdFailedToLoad %s", new Object[]{Integer.valueOf(errorCode)});
        // onLoadFinished runs first, as in onAdLoaded; the ad is dropped before onLoadFailed is
        // called.
        this.interstitialHolder.onLoadFinished();
        this.interstitialHolder.interstitialAd = null;
        this.interstitialHolder.onLoadFailed();
    }

    @Override
    public final void onAdLoaded() {
        this.interstitialHolder.onLoadFinished();
    }
}
