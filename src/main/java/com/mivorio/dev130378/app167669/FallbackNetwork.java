package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network in the fallback chain. A network that cannot show its ad asks its handler for
 * the next network; one that shows it resets the chain. By default a network is disabled and
 * shows nothing.
 */
public abstract class FallbackNetwork {
    /** The rotator or manager that picked this network. */
    AdHandler adHandler;
    /** Whether the network's ad has loaded since it was last picked. */
    boolean loaded;
    /** Whether the network was picked as a fallback of another. */
    boolean isFallback;

    /**
     * The layout that takes the network's ad in place of the ad slot.
     */
    protected int getIndex() {
        return R.layout.ad_slot;
    }

    /**
     * Shows the network's ad in the view that took the ad slot's place; false when none shows.
     */
    protected boolean tryShow(Activity activity, View container) {
        return false;
    }

    public boolean tryShowBanner(Activity activity, ViewGroup bannerContainer, AdContainer sizeHint) {
        return false;
    }

    protected boolean isEnabled() {
        return false;
    }

    void onActivityPause(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}
