/*
 * Tests how Playlist.next and previous move the current index under each repeat mode, in
 * sequential and shuffle order, for automatic and manual advances. Lists of two or four tracks are
 * cut from a fixed four-item list.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a playlist advances by its repeat and playlist modes. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * Adds four tracks and then removes those from size on, so size must be 0 to 4; the index
     * starts at 0.
     */
    private static Playlist playlist(int size) {
        Playlist playlist = new Playlist("folder", "title");
        PlaylistBuilder.addTracks(playlist, new String[] {"a", "b", "c", "d"}, null, null, null);
        // Clearing the subList view removes those entries from items itself.
        playlist.items.subList(size, 4).clear();
        playlist.setCurrentIndex(0);
        return playlist;
    }

    @Test
    public void sequentialEndOfListFollowsRepeatModeButManualWraps() {
        Playlist playlist = playlist(2);
        assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
        assertEquals(1, playlist.getCurrentIndex());
        // At the end, with repeat off, an automatic advance returns false and the index stays at
        // 1.
        assertFalse(playlist.next(AdvanceReason.AUTOMATIC));
        assertEquals(1, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // With ONE_TRACK, an automatic advance stays on the current track, while a manual next
        // wraps from 1 to 0.
        assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(playlist.next(AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        playlist.setCurrentIndex(1);
        // ALL_TRACKS wraps from 1 to 0, and previous from 0 wraps back to 1.
        assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(playlist.previous());
        assertEquals(1, playlist.getCurrentIndex());
    }

    @Test
    public void shufflePlaysEachTrackOnceAndStopsOrStartsAgainByRepeatMode() {
        Playlist playlist = playlist(4);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        // Three advances after the start must reach all four tracks, and the set shows none came
        // twice.
        for (int i = 0; i < 3; i++) {
            assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
            played.add(playlist.getCurrentIndex());
        }
        assertEquals(4, played.size());
        int last = playlist.getCurrentIndex();
        // With repeat off, the shuffle ends once every track has played.
        assertFalse(playlist.next(AdvanceReason.AUTOMATIC));

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(playlist.next(AdvanceReason.AUTOMATIC));
        // ALL_TRACKS starts a new round whose first track differs from the last one played.
        assertTrue(playlist.getCurrentIndex() != last);
    }
}
