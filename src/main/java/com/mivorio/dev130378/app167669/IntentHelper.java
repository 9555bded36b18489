/*
 * Builds and starts intents for sharing, email and viewing URLs, and every start goes through one
 * helper that adds a new-task flag when the context is not an activity.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentHelper {

    /**
     * Shares the app's name as plain text.
     */
    static Intent createShareIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name));
        return intent;
    }

    static void sendEmail(Context context, String address, String subject, String text) {
        // The address goes both in the mailto URI and in EXTRA_EMAIL; as with openUrl,
        // startActivity throws ActivityNotFoundException when no app handles it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(context, intent);
    }

    /**
     * Throws ActivityNotFoundException when nothing can open the URL.
     */
    static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity, such as a service, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
