/*
 * FallbackNetwork that is disabled and shows nothing: isEnabled, tryShow and tryShowBanner all
 * return false, and getIndex returns 0.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullRewardNetwork extends FallbackNetwork {
    @Override
    protected final int getIndex() {
        // FallbackManager passes this value to ViewUtils.reinflate when it picks a network.
        return 0;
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
