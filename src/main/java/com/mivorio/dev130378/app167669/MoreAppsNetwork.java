package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for an ad network that is not part of this build: never enabled, and it shows no ad.
 */
public final class MoreAppsNetwork extends FallbackNetwork {
    @Override
    protected final int getIndex() {
        return R.layout.ad_slot;
    }

    @Override
    public final boolean tryShowBanner(Activity activity, ViewGroup bannerContainer, AdContainer sizeHint) {
        return false;
    }

    @Override
    protected final boolean tryShow(Activity activity, View container) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }
}
