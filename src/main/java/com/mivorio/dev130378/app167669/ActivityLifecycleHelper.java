package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The one place where every screen reports its lifecycle, and through which the dashboard starts
 * its targets. It places each screen's ad and passes the lifecycle on to the ad networks.
 */
public final class ActivityLifecycleHelper {
    private static final AdRotator adRotator = new AdRotator();

    /**
     * Called before a dashboard target is launched: the next screen's ad starts the fallback
     * chain from its first network.
     */
    static void prepareLaunch() {
        adRotator.reset();
    }

    static void launch(Activity activity, ActivityStarter starter) {
        starter.run();
    }

    /**
     * The screen's content layout, once it is set: an ad slot goes at its end, and the network
     * that the rotator picks shows its ad there, or hands on to the next network.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
        if (contentLayout != null) {
            View adSlot = new View(activity);
            contentLayout.addView(adSlot, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            FallbackNetwork network = adRotator.pickRandomNetwork();
            if (network != null) {
                View adView = ViewUtils.reinflate(adSlot, network.getIndex());
                if (adView != null) {
                    network.tryShow(activity, adView);
                }
            }
        }
    }

    /**
     * Runs on every start, after the EULA step.
     */
    static void setUp(Activity activity) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
        AdRotator.onActivityResume(activity);
        FallbackManager.dispatchResume(activity);
    }

    static void onPause(Activity activity) {
        AdRotator.onActivityPause(activity);
        FallbackManager.dispatchPause(activity);
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
        AdRotator.onActivityDestroy(activity);
        FallbackManager.dispatchDestroy(activity);
    }

    static void onBackPressed(Activity activity) {
    }
}
