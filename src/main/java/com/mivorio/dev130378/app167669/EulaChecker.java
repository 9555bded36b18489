/*
 * Shows the licence agreement dialog on a launcher start while accepted_eula is false in the
 * default shared preferences, then runs ActivityLifecycleHelper.setUp. A start counts as a
 * launcher start when the intent has the LAUNCHER category or the MAIN action. EulaAcceptListener
 * and EulaDeclineListener receive the two button presses.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.TextView;

public final class EulaChecker {
   public static void showEula(Activity activity) {
      // A null activity does nothing, not even the lifecycle setup.
      if(activity != null) {
         Intent intent = activity.getIntent();
         boolean launchedFromLauncher;
         if(activity != null && intent != null) {
            launchedFromLauncher = intent.hasCategory("android.intent.category.LAUNCHER");
            if(!launchedFromLauncher) {
               String action = intent.getAction();
               launchedFromLauncher = false;
               if(action != null) {
                  launchedFromLauncher = action.equals("android.intent.action.MAIN");
               }
            }
         } else {
            launchedFromLauncher = false;
         }

         // The EULA is only asked for on a launcher start and until it has been accepted.
         if(launchedFromLauncher) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            if(!preferences.getBoolean("accepted_eula", false)) {
               // setCancelable(false) stops the back key and outside touches from dismissing the
               // dialog, so it closes only through accept or decline.
               AlertDialog.Builder builder = (new AlertDialog.Builder(activity)).setTitle(R.string.eula_title).setMessage(Html.fromHtml(activity.getString(R.string.eula_text))).setCancelable(false);
               builder.setIcon(R.drawable.ic_launcher_icon);
               builder.setPositiveButton(R.string.accept, new EulaAcceptListener(activity)).setNegativeButton(R.string.decline, new EulaDeclineListener(activity));
               AlertDialog dialog = builder.show();
               if(dialog != null) {
                  // The message view is looked up after show() because the dialog's views exist
                  // only once it is shown. It gets a movement method from HtmlLinkHelper built
                  // with the failed_to_open_url string.
                  TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
                  if(messageView != null) {
                     String errorMessage = activity.getString(R.string.failed_to_open_url);
                     HtmlLinkHelper.getInstance();
                     messageView.setMovementMethod(HtmlLinkHelper.createMovementMethod(errorMessage));
                  }
               }
            }
         }

         // show() does not wait for the user, so this setup runs while the dialog is still open.
         ActivityLifecycleHelper.setUp(activity);
      }
   }
}
