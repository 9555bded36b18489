/*
 * Covers the dashboard screen, Dashboard_000. The licence dialog is shown at each start until
 * accepted, which is recorded under accepted_eula in the default shared preferences. The grid is
 * built from the activity_000_titles array. Its buttons send e-mail and share intents, show the
 * about dialog, or open a radio screen whose up button returns here. Each test starts a fresh
 * Phone and reads the intents the app sent from its sent list.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivorio.dev130378.app167669.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void eulaIsShownUntilAccepted() {
        Phone phone = new Phone().start();
        assertTrue(phone.texts().contains("License agreement"));
        phone.tap("Accept");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(phone.activity()).getBoolean("accepted_eula", false));
        // A second start reads the stored flag and skips the dialog.
        assertFalse(new Phone().start().texts().contains("License agreement"));
    }

    @Test
    public void decliningTheEulaLeavesTheApp() {
        Phone phone = new Phone().start().tap("Decline");
        // Declining finishes the activity, so no activity is left.
        assertNull(phone.activity());
        // Declining must not store the flag, so the dialog appears again on the next start.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("accepted_eula", false));
    }

    @Test
    public void gridShowsEachButtonWithItsIcon() {
        Phone phone = new Phone().start().tap("Accept");
        GridView grid = (GridView) phone.activity().findViewById(R.id.gridview);
        String[] titles = phone.activity().getResources().getStringArray(R.array.activity_000_titles);
        // The adapter holds exactly one cell per title in the array.
        assertEquals(titles.length, grid.getAdapter().getCount());
        assertTrue(phone.texts().contains(titles[0]));
        // Each cell is a LinearLayout whose first child is its icon.
        ImageView icon = (ImageView) ((LinearLayout) grid.getChildAt(0)).getChildAt(0);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void emailButtonSendsTheEmailIntent() {
        Phone phone = new Phone().start().tap("Accept").tap("E-mail");
        Intent email = phone.sent.get(0);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // For the mailto data, the scheme-specific part is the recipient alone.
        assertEquals("feedback@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Radio Dashboard feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void shareOffersTheTargetsMostChosenFirst() {
        // Chat is one of the targets the share chooser lists.
        Phone phone = new Phone().start().tap("Accept").tap("Share").tap("Chat");
        Intent share = phone.sent.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.chat", share.getComponent().getPackageName());
        assertEquals("Radio Dashboard", share.getStringExtra(Intent.EXTRA_TEXT));
        // the chosen target ranks first from now on
        assertEquals("com.example.chat",
                ChooserDataModel.get(phone.activity(), "share_history.xml").getDefaultActivity().activityInfo.packageName);
    }

    @Test
    public void aboutShowsDialogZero() {
        Phone phone = new Phone().start().tap("Accept").tap("About");
        // The about dialog's text holds the app name and its number.
        assertTrue(phone.texts().contains("Radio Dashboard 1.0"));
    }

    @Test
    public void upReturnsToTheDashboard() {
        // Up from a radio screen must bring back Dashboard_000 as the top activity.
        Phone phone = new Phone().start().tap("Accept").tap("Local Radio").tap("Navigate up");
        assertTrue(phone.activity() instanceof Dashboard_000);
    }
}
