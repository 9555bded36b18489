package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The one place where every screen reports its lifecycle, and through which the dashboard starts
 * its targets.
 */
public final class ActivityLifecycleHelper {

    /**
     * Called before a dashboard target is launched.
     */
    static void prepareLaunch() {
    }

    static void launch(Activity activity, ActivityStarter starter) {
        starter.run();
    }

    /**
     * The screen's content layout, once it is set.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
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
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
