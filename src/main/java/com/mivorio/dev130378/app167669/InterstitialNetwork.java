package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;

/**
 * The AdMob interstitial slot. No ad service is part of this build: the interstitial reports that
 * no ad loaded, so the rotator falls back to its next network.
 */
public final class InterstitialNetwork extends FallbackNetwork {
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected final boolean tryShow(Activity activity, View container) {
        InterstitialHelperBase interstitial = new AdMobProvider(1, AD_UNIT_ID).createInterstitial();
        loaded = interstitial.load(activity);
        if (loaded) {
            interstitial.show(activity);
            adHandler.reset();
        } else {
            adHandler.getNextFallbackNetwork(activity, container);
        }
        return loaded;
    }

    @Override
    protected final boolean isEnabled() {
        return true;
    }
}
