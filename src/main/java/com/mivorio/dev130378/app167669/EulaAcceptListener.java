/*
 * Handles the accept button of the EULA dialog by writing a flag to the default shared preferences
 * and then dismissing the dialog.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Remembers the acceptance, so the EULA is not shown again.
 */
final class EulaAcceptListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    EulaAcceptListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // commit() writes synchronously, so the flag is stored before the dialog closes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("accepted_eula", true).commit();
        dialog.dismiss();
    }
}
