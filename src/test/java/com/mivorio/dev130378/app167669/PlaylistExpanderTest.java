/*
 * Tests PlaylistExpander, which fetches .pls and .m3u entries and puts the tracks they list in
 * their place, keeping other entries as they are. The first test expands a nested pair served
 * locally and drops an unreachable list. Another checks that the playing notification reopens the
 * radio screen built from such a list. The last shows that build() gives null when nothing
 * remains.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Expansion of .pls and .m3u entries fetched from the local server. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistExpanderTest {
    @Test
    public void plsAndNestedM3uEntriesBecomeTracks() throws Exception {
        try (LocalServer server = LocalServer.start(0)) {
            // The four arrays run in parallel, giving each entry's URI, title, description and
            // source type.
            Playlist playlist = new PlaylistExpander("id", "title").addTracks(
                    new String[] {server.url("radio/station.pls"), server.url("radio/missing.m3u"), "chime.wav"},
                    new String[] {"Station", "Gone", "Chime"},
                    new String[] {"desc", "", ""},
                    new String[] {"stream", "stream", "asset"}).build();

            // station.pls lists tone.wav and station.m3u; the .m3u lists two more; missing.m3u is left out.
            assertEquals(4, playlist.size());
            // Tracks taken from a list use the titles that list gives, such as Local Tone and Tone
            // Two.
            assertEquals(server.url("radio/tone.wav"), playlist.getItemUri(0));
            assertEquals("Local Tone", playlist.getItem(0).getTitle());
            assertEquals(server.url("radio/tone.wav?two"), playlist.getItemUri(1));
            assertEquals("Tone Two", playlist.getItem(1).getTitle());
            // This track names the fixed port rather than the test server's port, and takes the
            // Station entry's title, description and stream type.
            assertEquals("http://localhost:8765/radio/tone.wav?three", playlist.getItemUri(2));
            assertEquals("Station", playlist.getItem(2).getTitle());
            assertEquals("desc", playlist.getItem(2).getDescription());
            assertEquals(TrackType.STREAM, playlist.getItem(2).getSource());
            // The asset entry stays unchanged at the end.
            assertEquals("chime.wav", playlist.getItemUri(3));
            assertEquals(TrackType.ASSET, playlist.getItem(3).getSource());
        }
    }

    @Test
    public void theExpandedListKeepsItsScreenWhichThePlayingNotificationOpens() throws Exception {
        try (LocalServer server = FeedTests.startServer()) {
            Phone phone = new Phone().start().tap("Accept").tap("Radio 5680").tap("Tone FM 5680").tap("Navigate up");
            // Tapping the notification text brings back Radio5680.
            assertEquals(Radio5680.class, phone.tap("Tone FM 5680 (playing)").activity().getClass());
        }
    }

    @Test
    public void nothingLeftGivesNull() {
        // Port 1 on loopback cannot be fetched, so the only entry is dropped and build() returns
        // null.
        assertNull(new PlaylistExpander("id", "title").addTracks(new String[] {"http://127.0.0.1:1/x.pls"},
                new String[] {"x"}, new String[] {""}, new String[] {"stream"}).build());
    }
}
