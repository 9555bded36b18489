/*
 * Builds the about dialog's message from the app's name and the version name that the package
 * manager reports for the app's own package.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/**
 * Dialog 0 of every screen: the app's name and version.
 */
final class DialogFactory {

    static Dialog createDialog(Activity activity) {
        String version = "";
        // If the package info cannot be found, the version stays empty and the message is just the
        // name followed by a space.
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new AlertDialog.Builder(activity)
                .setIcon(R.drawable.ic_launcher_icon)
                .setTitle(R.string.about)
                .setMessage(activity.getString(R.string.app_name) + " " + version)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
