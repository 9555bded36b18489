package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the ad service is not part of this build): the
 * callbacks that the app's listener overrides, doing nothing by default.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
