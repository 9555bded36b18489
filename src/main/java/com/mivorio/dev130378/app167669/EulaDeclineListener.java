/*
 * Handles the decline button of the EULA dialog.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Declining leaves the app.
 */
final class EulaDeclineListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    EulaDeclineListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Dismissing first closes the dialog before the activity that owns it finishes.
        dialog.dismiss();
        activity.finish();
    }
}
