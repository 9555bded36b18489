package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every method is a constant no-op: it never initializes, never shows an ad, always reports
 * disabled, and returns index 0.
 */
final public class NativeNetwork extends FallbackNetwork {

    @Override
    protected final boolean tryShow(Activity activity, View rootView) {
        return false;
    }

    @Override
    public final boolean tryShowBanner(Activity activity, ViewGroup group, AdContainer adContainer) {
        return false;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final int getIndex() {
        return 0;
    }
}
