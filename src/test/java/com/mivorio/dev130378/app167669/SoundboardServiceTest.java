/*
 * Drives SoundboardService through its own intent actions, each started with startService and run
 * by settle; the running instance is then read from Services. The test plays a WAV from a local
 * server and walks through play, pause, stop, skip and rewind, checking state and position after
 * each step. The player's shadow confirms that the data source is the URL that was sent.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

/** SoundboardService worked by its own actions. */
@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Phone phone = new Phone();

    /**
     * The action argument is the suffix of the action name; data carries the URI for URL and is
     * null for the other actions. Returns the service instance that Services holds after the
     * request has run.
     */
    private SoundboardService send(String action, Uri data) {
        app.startService(new Intent("com.mivorio.dev130378.app167669.soundboard.action." + action, data,
                app, SoundboardService.class));
        phone.settle();
        return Services.get(SoundboardService.class);
    }

    @Test
    public void playsAUrlAndAnswersItsActions() throws Exception {
        try (LocalServer server = LocalServer.start(0)) {
            String url = server.url("radio/tone.wav");
            SoundboardService board = send("URL", Uri.parse(url));
            assertEquals(PlayerState.Playing, board.getState());
            // board.player.player is the MediaPlayer underneath; its shadow records the data
            // source it was given.
            assertEquals(DataSource.toDataSource(url), shadowOf(board.player.player).getDataSource());
            phone.waitFor(Duration.ofSeconds(2));
            // After the 2 s wait, the position in milliseconds is at least 1000.
            assertTrue(board.getPosition() >= 1000);

            // PLAY while playing starts the sound again from the start.
            send("PLAY", null);
            assertEquals(PlayerState.Playing, board.getState());
            assertTrue(board.getPosition() < 1000);
            // PAUSE toggles.
            send("PAUSE", null);
            assertEquals(PlayerState.Paused, board.getState());
            send("PAUSE", null);
            assertEquals(PlayerState.Playing, board.getState());
            send("PAUSE_IF_PLAYING", null);
            assertEquals(PlayerState.Paused, board.getState());
            send("PLAY_IF_PAUSED", null);
            assertEquals(PlayerState.Playing, board.getState());
            send("STOP", null);
            assertEquals(PlayerState.Stopped, board.getState());
            // A stopped service reports position -1, not 0.
            assertEquals(-1, board.getPosition());
            // SKIP and REWIND move through the one-sound list, which wraps: the sound plays again.
            send("SKIP", null);
            // SKIP from the stopped state starts playback again.
            assertEquals(PlayerState.Playing, board.getState());
            send("PAUSE_IF_PLAYING", null);
            send("REWIND", null);
            assertEquals(PlayerState.Playing, board.getState());
            // Because the list wraps, the current item is still the URL.
            assertEquals(url, board.getCurrentItem().getUri());
        }
    }
}
