/*
 * Opens six Radio screens from the dashboard and checks that each plays its own station, with
 * FeedTests.serving() keeping a server up through each test. The shared helper ties three names to
 * one number N: the dashboard title "Radio N", the activity class RadioN and the station row "Tone
 * FM N". Two tests go on from a playing station: one samples the time view's visibility, the other
 * leaves and reopens the screen.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio19138, Radio5680, Radio6563, Radio6565, Radio6567 and Radio19136, each opened from the dashboard to play a station. */
@RunWith(RobolectricTestRunner.class)
public class RadioGroupATest {
    @Rule
    public final ExternalResource server = FeedTests.serving();

    /** Opens the screen by its dashboard title, taps its live station and checks that it plays. */
    private static Phone playsAStation(String number) {
        Phone phone = new Phone().start().tap("Accept");
        Activity radio = phone.tap("Radio " + number).activity();
        // Checks that the dashboard title opened the right class before any playback.
        assertEquals("Radio" + number, radio.getClass().getSimpleName());
        phone.tap("Tone FM " + number);
        assertEquals(PlayerState.Playing, Services.get(AudioService.class).getState());
        // The title is read from the activity obtained before the station tap, so the tap must not
        // replace the screen.
        assertEquals("Tone FM " + number, ((TextView) radio.findViewById(R.id.track_title)).getText().toString());
        return phone;
    }

    @Test
    public void radio19138PlaysAStation() {
        playsAStation("19138");
    }

    @Test
    public void radio5680ShowsItsTimeWhilePlayingAndBlinksItPaused() {
        Phone phone = playsAStation("5680");
        Set<Integer> shown = new HashSet<>();
        // Four samples 300 ms apart while playing must all be VISIBLE.
        for (int i = 0; i < 4; i++) {
            shown.add(phone.waitFor(Duration.ofMillis(300)).activity().findViewById(R.id.time_current).getVisibility());
        }
        assertEquals(Set.of(View.VISIBLE), shown);
        phone.tap("Pause");
        // The paused samples go into the same set, which already holds VISIBLE, so a single hidden
        // sample makes its size larger than one.
        for (int i = 0; i < 4; i++) {
            shown.add(phone.waitFor(Duration.ofMillis(300)).activity().findViewById(R.id.time_current).getVisibility());
        }
        assertTrue(shown.size() > 1);
    }

    @Test
    public void radio6563PlaysAStationAndShowsItWhenOpenedAgain() {
        // Navigate up returns to the dashboard; the reopened screen must show the station's title
        // again.
        Phone phone = playsAStation("6563").tap("Navigate up").tap("Radio 6563");
        assertEquals("Tone FM 6563", ((TextView) phone.activity().findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void radio6565PlaysAStation() {
        playsAStation("6565");
    }

    @Test
    public void radio6567PlaysAStation() {
        playsAStation("6567");
    }

    @Test
    public void radio19136PlaysAStation() {
        playsAStation("19136");
    }
}
