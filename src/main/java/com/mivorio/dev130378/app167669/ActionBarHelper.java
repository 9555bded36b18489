package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the menu items that every screen shares.
 */
public final class ActionBarHelper {

    /**
     * The theme that the manifest gives the app.
     */
    static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * On the dashboard the bar shows the app's title and no up arrow; other screens show up when
     * homeAsUp is set.
     */
    static void setupHomeButton(ActionBar bar, boolean dashboard, boolean homeAsUp) {
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayHomeAsUpEnabled(!dashboard && homeAsUp);
        bar.setHomeButtonEnabled(!dashboard && homeAsUp);
    }

    static void setTitle(ActionBar bar, String title) {
        bar.setTitle(title);
    }

    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        bar.setTitle(getTitle(activity, themeId));
    }

    /**
     * Run again on every start, so a bar that another screen changed shows its title again.
     */
    static void updateTheme(ActionBar bar, int themeId) {
        bar.setDisplayShowTitleEnabled(true);
    }

    /**
     * The screen's title: its label, or the app's name.
     */
    static String getTitle(Context context, int themeId) {
        if (context instanceof Activity && ((Activity) context).getTitle() != null) {
            return ((Activity) context).getTitle().toString();
        }
        return context.getString(R.string.app_name);
    }

    static Intent createIntent(Activity activity, Class<?> screen) {
        Intent intent = new Intent(activity, screen);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Home or up returns to the dashboard; About shows dialog 0. Other items are left to the
     * caller.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent parent = IntentFactory.getParentActivityIntent(activity);
                if (parent != null) {
                    activity.startActivity(parent);
                    activity.finish();
                }
                return true;
            case R.id.about:
                activity.showDialog(0);
                return true;
            default:
                return false;
        }
    }
}
