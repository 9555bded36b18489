package com.mivorio.dev130378.app167669;

import android.content.Context;

/**
 * An AdMob interstitial. No ad service is part of this build, so a load reports no fill to the
 * listener, as the service does when it has no ad.
 */
final class InterstitialHolder extends InterstitialHelperBase {
    private static final int ERROR_CODE_NO_FILL = 3;

    private final String adUnitId;
    private final InterstitialAdListener listener = new InterstitialAdListener(this);
    Object interstitialAd;
    private boolean loading;
    private boolean failed;

    InterstitialHolder(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    final boolean load(Context context) {
        loading = true;
        failed = false;
        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        return !loading && !failed && interstitialAd != null;
    }

    @Override
    final void show(Context context) {
        if (interstitialAd != null) {
            handleAdShown(context);
        }
    }

    void onLoadFinished() {
        loading = false;
    }

    void onLoadFailed() {
        failed = true;
    }

    void onAdDismissed() {
        interstitialAd = null;
    }
}
