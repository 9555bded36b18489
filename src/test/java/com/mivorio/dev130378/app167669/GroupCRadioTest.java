/*
 * Checks four radio screens the same way. Each is opened by its dashboard title and a station is
 * tapped. The shared AudioService must then be playing, with the station's name in the screen's
 * track title. The server rule keeps the local server up during each test, since the stations play
 * from it.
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

/** Radio52925, Radio5679, Radio6566 and Radio6564, each opened from the dashboard and playing a station. */
@RunWith(RobolectricTestRunner.class)
public class GroupCRadioTest {
    @Rule
    public final ExternalResource server = FeedTests.serving();

    /** Opens the screen by its dashboard title, taps the station and checks that it plays. */
    private static void playsAStation(String screen, String station) {
        Phone phone = new Phone().start().tap("Accept").tap(screen);
        // The screen is kept before the tap, so the title is read from the radio screen itself.
        Activity radio = phone.activity();
        phone.tap(station);
        assertEquals(PlayerState.Playing, Services.get(AudioService.class).getState());
        // The track_title view must show the tapped station's name.
        assertEquals(station, ((TextView) radio.findViewById(R.id.track_title)).getText().toString());
    }

    @Test
    public void radio52925PlaysAStation() {
        playsAStation("Radio 52925", "Tone FM 52925");
    }

    @Test
    public void radio5679PlaysAStation() {
        playsAStation("Radio 5679", "Tone FM 5679");
    }

    @Test
    public void radio6566PlaysAStation() {
        playsAStation("Radio 6566", "Tone FM 6566");
    }

    @Test
    public void radio6564PlaysAStation() {
        playsAStation("Radio 6564", "Tone FM 6564");
    }
}
