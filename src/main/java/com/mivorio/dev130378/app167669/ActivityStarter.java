package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one intent from an activity when ActivityLifecycleHelper.launch runs it.
 */
final class ActivityStarter implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityStarter(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }
}
