/*
 * Drives Radio5670_PlaylistManager one request at a time and checks the broadcasts each request
 * leaves, along with the static current playlist. The run helper builds the request intent and
 * calls onHandleIntent on the test thread. It then reads back only the broadcasts sent since it
 * started, so each assertion sees the output of one request. The playlist file in app storage is
 * written by EXPAND, SAVE or PlaylistFile.save and read by LOAD. The static current playlist is
 * set or cleared before each request that depends on it.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist manager's LOAD, EXPAND and SAVE requests, the broadcasts they end in, and the age check. */
@RunWith(RobolectricTestRunner.class)
public class Radio5670PlaylistManagerTest {
    /**
     * Requests, broadcasts and extras each use their own prefix; run adds these to the bare names
     * the tests pass.
     */
    private static final String ACTION = "com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.action.";
    private static final String BROADCAST = "com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.";
    private static final String EXTRA = "com.mivorio.dev130378.app167669.PlaylistManager.extra.";
    private static final String FILENAME = "Radio5670_playlist.json";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric creates the service, but run calls onHandleIntent itself instead of starting it,
     * so each request finishes before run reads the broadcasts.
     */
    private final Radio5670_PlaylistManager manager = Robolectric.buildService(Radio5670_PlaylistManager.class).create().get();

    /**
     * Extras come as name, value pairs. A Long or Integer goes in as that type and anything else
     * is cast to Boolean, so any other type throws ClassCastException. Each new broadcast comes
     * back as its action without the prefix, plus a space and its STATUS extra when it has one,
     * e.g. "PLAYLIST_NOT_LOADED STALE".
     */
    private List<String> run(String action, Object... extras) {
        // Counts the broadcasts already recorded so the sublist below skips those from earlier
        // requests.
        int before = shadowOf(app).getBroadcastIntents().size();
        Intent intent = new Intent(ACTION + action).putExtra(EXTRA + "FILENAME", FILENAME);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Long) {
                intent.putExtra(EXTRA + extras[i], (Long) extras[i + 1]);
            } else if (extras[i + 1] instanceof Integer) {
                intent.putExtra(EXTRA + extras[i], (Integer) extras[i + 1]);
            } else {
                intent.putExtra(EXTRA + extras[i], (Boolean) extras[i + 1]);
            }
        }
        manager.onHandleIntent(intent);
        List<String> sent = new ArrayList<String>();
        for (Intent broadcast : shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size())) {
            String status = broadcast.getStringExtra(EXTRA + "STATUS");
            sent.add(broadcast.getAction().substring(BROADCAST.length()) + (status != null ? " " + status : ""));
        }
        return sent;
    }

    @Test
    public void expandSavesAndLoadReadsTheListBack() {
        // EXPAND works on the current playlist, so one named after the asset folder is set first;
        // that folder name comes back later from LOAD.
        Radio5670_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setName("Radio5670/radio_playlist_167669_130378_5670").build());
        // With SAVE_AFTER_EXPANDING true, one request broadcasts EXPANDED and then SAVED, in that
        // order.
        assertEquals(List.of("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), run("EXPAND",
                "FILES_RES_ID", R.array.Radio5670_track_files, "TITLES_RES_ID", R.array.Radio5670_track_titles,
                "DESCRIPTIONS_RES_ID", R.array.Radio5670_track_descriptions, "TRACK_TYPES_RES_ID", R.array.Radio5670_track_types,
                "SAVE_AFTER_EXPANDING", true));
        Playlist expanded = Radio5670_PlaylistManager.getCurrentPlaylist();
        assertTrue(expanded.indexOfUri("chime.wav") != -1);

        // Clearing the static playlist means the following assertions see only what LOAD read from
        // the file.
        Radio5670_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(List.of("PLAYLIST_LOADED"), run("LOAD"));
        Playlist loaded = Radio5670_PlaylistManager.getCurrentPlaylist();
        assertEquals(expanded.size(), loaded.size());
        assertEquals("Radio5670/radio_playlist_167669_130378_5670", loaded.getFolder());
        assertEquals(TrackType.ASSET, loaded.getItem(loaded.indexOfUri("chime.wav")).getSource());
        // A list just loaded from a file written moments before reports FRESH.
        assertEquals(PlaylistStatus.FRESH, Radio5670_PlaylistManager.getStatus(manager));

        // With no current playlist, SAVE broadcasts ERROR with status ERROR_SAVING.
        Radio5670_PlaylistManager.setCurrentPlaylist(null);
        assertEquals(List.of("ERROR ERROR_SAVING"), run("SAVE"));
    }

    @Test
    public void loadChecksTheFileAge() throws Exception {
        // No file has been written yet in this test, so LOAD reports NOT_FOUND.
        assertEquals(List.of("PLAYLIST_NOT_LOADED NOT_FOUND"), run("LOAD"));
        new PlaylistFile(new PlaylistBuilder(app).setName("folder").build()).save(app, FILENAME);
        File file = app.getFileStreamPath(FILENAME);
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // 25 * 3600 * 1000 = 90,000,000 ms, one day and one hour before now.
        long dayAndHourAgo = System.currentTimeMillis() - 25 * 3600 * 1000L;
        // Rewrites the first "timestamp":digits field of the saved JSON to that time, which ages
        // the file without changing anything else in it.
        Files.write(file.toPath(), json.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + dayAndHourAgo).getBytes(StandardCharsets.UTF_8));

        // Without MAX_AGE_MILLISECS the default limit is shorter than 25 hours, so the file is
        // STALE.
        assertEquals(List.of("PLAYLIST_NOT_LOADED STALE"), run("LOAD"));
        // A 26-hour limit (93,600,000 ms) is above the file's 25-hour age, so the file loads.
        assertEquals(List.of("PLAYLIST_LOADED"), run("LOAD", "MAX_AGE_MILLISECS", 26 * 3600 * 1000L));
        // saved again as a screen does, the list keeps its age
        assertEquals(List.of("PLAYLIST_SAVED"), run("SAVE"));
        // SAVE kept the old timestamp, so the file is still 25 hours old and the default limit
        // rejects it again.
        assertEquals(List.of("PLAYLIST_NOT_LOADED STALE"), run("LOAD"));
        // A limit of zero loads the 25-hour-old file, so zero turns the age check off.
        assertEquals(List.of("PLAYLIST_LOADED"), run("LOAD", "MAX_AGE_MILLISECS", 0L));
    }
}
