/*
 * Tests AudioService with no screen. A service built by Robolectric gets a two-item playlist, a
 * stream and then an asset, and receives commands through onStartCommand. sent() turns its
 * broadcasts into short strings for exact comparison. The media info provider makes every source
 * last 1000 ms, so advancing the main looper by that much ends a track. One test follows play,
 * pause, resume and automatic advance to the end; the other makes the stream fail to open and
 * checks the error sequence.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService playing a playlist's items and reporting what it does. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev130378.app167669.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    /**
     * Number of broadcasts that sent() has already returned.
     */
    private int seen;

    @Before
    public void setUp() {
        // Every source is a 1 s track that is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        Playlist playlist = new Playlist("Radio5670/radio_playlist_167669_130378_5670", null);
        PlaylistBuilder.addTracks(playlist, new String[] {"http://localhost:1/a", "chime.wav"},
                new String[] {"A", "Chime"}, null, new String[] {"stream", "asset"});
        service.setPlaylist(playlist);
    }

    /** The broadcasts sent since the last call, as "ACTION extra". */
    private List<String> sent() {
        // Idling the main looper first runs the work the service has queued, so its broadcasts are
        // in the list.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<String> result = new ArrayList<String>();
        for (Intent intent : all.subList(seen, all.size())) {
            // Strips the prefix plus "broadcast."; for example, prefix + broadcast.STATE_CHANGED
            // becomes STATE_CHANGED.
            String action = intent.getAction().substring((P + "broadcast.").length());
            // The first non-null of STATE, NOW_PLAYING_TEXT and ERROR_MESSAGE is the extra shown.
            String extra = intent.getStringExtra(P + "extra.STATE");
            if (extra == null) extra = intent.getStringExtra(P + "extra.NOW_PLAYING_TEXT");
            if (extra == null) extra = intent.getStringExtra(P + "extra.ERROR_MESSAGE");
            // POSITION_CHANGED is skipped, so the expected lists hold only track, text, state and
            // error events.
            if (!action.equals("POSITION_CHANGED")) result.add(action + (extra != null ? " " + extra : ""));
        }
        seen = all.size();
        return result;
    }

    private void start(String action, int index) {
        // onStartCommand is called directly with an intent that has only an action and a track
        // index, using start id 1 each time.
        service.onStartCommand(new Intent(action).putExtra(P + "extra.TRACK_INDEX", index), 0, 1);
    }

    @Test
    public void playsPausesAndGoesOnToTheNextTrackWhenOneEnds() {
        start(service.getPlayAction(), 0);
        assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED A", "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), sent());
        // The foreground notification shows the title followed by the state in parentheses.
        assertEquals("A (playing)", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());

        start(service.getPauseAction(), 0);
        assertEquals(List.of("STATE_CHANGED Paused"), sent());
        assertEquals("A (paused)", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        start(service.getPlayAction(), 0);
        assertEquals(List.of("STATE_CHANGED Playing"), sent());

        // The asset after the stream ends: played from the playlist's asset folder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Advancing 1000 ms ends track A; with repeat off the playlist moves on to index 1, the
        // asset.
        assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Chime", "STATE_CHANGED Preparing", "STATE_CHANGED Playing"), sent());
        assertEquals(1, service.getPlaylist().getCurrentIndex());

        // With repeat off, the end of the last track stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The text change carries an empty extra, which sent() writes as the name followed by a
        // space.
        assertEquals(List.of("STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED "), sent());
        assertTrue(service.isIdle());
    }

    @Test
    public void aStationThatCannotBeOpenedStopsWithAnError() {
        // addException makes opening this exact data source throw, so the first track fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:1/a"), new IOException("unreachable"));
        start(service.getPlayAction(), 0);
        // The stop and the cleared text come before the ERROR broadcast that names the track.
        assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED A", "STATE_CHANGED Preparing",
                "STATE_CHANGED Stopped", "NOW_PLAYING_TEXT_CHANGED ", "ERROR Unable to play A"), sent());
    }
}
