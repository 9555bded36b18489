package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One ad network in the fallback chain. A network that cannot show its ad asks its handler for
 * the next network; one that shows it resets the chain.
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
    protected abstract int getIndex();

    /**
     * Shows the network's ad in the view that took the ad slot's place; false when none shows.
     */
    protected abstract boolean tryShow(Activity activity, View container);

    public abstract boolean tryShowBanner(Activity activity, ViewGroup bannerContainer, AdContainer sizeHint);

    protected abstract boolean isEnabled();

    void onActivityPause(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityDestroy(Activity activity) {
    }
}
