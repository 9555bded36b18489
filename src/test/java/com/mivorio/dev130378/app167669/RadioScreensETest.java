/*
 * Opens two Radio screens from the dashboard and checks that tapping a station plays it and shows
 * its title.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Radio5683 and Radio15608 opened from the dashboard: a tap on a station plays it. */
@RunWith(RobolectricTestRunner.class)
public class RadioScreensETest {
    @Rule
    public final ExternalResource server = FeedTests.serving();
    /**
     * JUnit builds the instance, running this initializer, before the rule starts the server. The
     * phone therefore starts and accepts without the server, and only the station tap needs it.
     */
    private final Phone phone = new Phone().start().tap("Accept");

    /**
     * The taps chain from the dashboard that is already showing after Accept.
     */
    private void playsFromTheDashboard(String screen, String station) {
        phone.tap(screen).tap(station);
        assertEquals(PlayerState.Playing, Services.get(AudioService.class).getState());
        TextView title = (TextView) phone.activity().findViewById(R.id.track_title);
        assertEquals(station, title.getText().toString());
    }

    @Test
    public void radio5683PlaysAStation() {
        playsFromTheDashboard("Radio 5683", "Tone FM 5683");
    }

    @Test
    public void radio15608PlaysAStation() {
        playsFromTheDashboard("Radio 15608", "Tone FM 15608");
    }
}
