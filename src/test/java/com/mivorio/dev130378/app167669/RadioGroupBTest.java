/*
 * Opens five Radio screens from the dashboard and checks that each plays the station tapped on it,
 * with FeedTests.serving() running a server for each test. The helper does the taps in one chain
 * and checks the player state and the title. Each test then checks the class of the screen that
 * opened. The last test also leaves and reopens its screen.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio15607, Radio19137, Radio5673, Radio5674 and Radio5760, each opened from the dashboard and playing a station. */
@RunWith(RobolectricTestRunner.class)
public class RadioGroupBTest {
    @Rule
    public final ExternalResource server = FeedTests.serving();

    /** Opens the screen by its dashboard title, taps the station and checks that it plays. */
    private static Phone play(String screen, String station) {
        // Accept, then the screen's dashboard title, then the station row; each tap acts on the
        // screen the previous one showed.
        Phone phone = new Phone().start().tap("Accept").tap(screen).tap(station);
        assertEquals(PlayerState.Playing, Services.get(AudioService.class).getState());
        assertEquals(station, ((TextView) phone.activity().findViewById(R.id.track_title)).getText().toString());
        return phone;
    }

    @Test
    public void radio15607PlaysAStation() {
        assertEquals(Radio15607.class, play("Radio 15607", "Tone FM 15607").activity().getClass());
    }

    @Test
    public void radio19137PlaysAStation() {
        assertEquals(Radio19137.class, play("Radio 19137", "Tone FM 19137").activity().getClass());
    }

    @Test
    public void radio5673PlaysAStation() {
        assertEquals(Radio5673.class, play("Radio 5673", "Tone FM 5673").activity().getClass());
    }

    @Test
    public void radio5674PlaysAStation() {
        assertEquals(Radio5674.class, play("Radio 5674", "Tone FM 5674").activity().getClass());
    }

    @Test
    public void radio5760PlaysAStationAndShowsItWhenOpenedAgain() {
        Phone phone = play("Radio 5760", "Tone FM 5760");
        assertEquals(Radio5760.class, phone.activity().getClass());
        // The wait after reopening gives the screen time to update its time view.
        phone.tap("Navigate up").tap("Radio 5760").waitFor(Duration.ofMillis(1500));
        assertEquals("Tone FM 5760", ((TextView) phone.activity().findViewById(R.id.track_title)).getText().toString());
        // After the 1500 ms wait, the reopened screen shows the same title and a position of 0:01,
        // in minutes and seconds.
        assertEquals("0:01", ((TextView) phone.activity().findViewById(R.id.time_current)).getText().toString());
    }
}
