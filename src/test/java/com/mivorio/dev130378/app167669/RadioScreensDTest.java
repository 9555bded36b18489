/*
 * Opens three Radio screens from the dashboard and checks that each plays its station, with
 * FeedTests.serving() running a server for every test. One helper does the work, given the
 * dashboard title, the expected screen class and the station row text.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio19139, Radio5671 and Radio5672, each opened from the dashboard to play a station. */
@RunWith(RobolectricTestRunner.class)
public class RadioScreensDTest {
    @Rule
    public final ExternalResource server = FeedTests.serving();

    /**
     * The class check runs first, so a wrong dashboard entry fails before playback. The title is
     * read from the activity held from before the station tap, so the check fails if the tap opens
     * a different screen.
     */
    private static void playsAStation(String screen, Class<? extends Activity> type, String station) {
        Phone phone = new Phone().start().tap("Accept").tap(screen);
        Activity radio = phone.activity();
        assertEquals(type, radio.getClass());
        phone.tap(station);
        assertEquals(PlayerState.Playing, Services.get(AudioService.class).getState());
        assertEquals(station, ((TextView) radio.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void radio19139PlaysAStation() {
        playsAStation("Radio 19139", Radio19139.class, "Tone FM 19139");
    }

    @Test
    public void radio5671PlaysAStation() {
        playsAStation("Radio 5671", Radio5671.class, "Tone FM 5671");
    }

    @Test
    public void radio5672PlaysAStation() {
        playsAStation("Radio 5672", Radio5672.class, "Tone FM 5672");
    }
}
