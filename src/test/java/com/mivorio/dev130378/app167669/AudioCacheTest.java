/*
 * Tests the audio cache end to end. DOWNLOAD and DELETE intents go to AudioCacheService, which
 * reports each step by broadcast. The service saves its record to Radio5670_cache.dat when stopped
 * and reloads it when a Radio5670 screen binds it again, after which the player reads the local
 * copy. A second test calls FileDownloader directly on a worker thread, against an HTTP server
 * that stalls halfway through. It checks that CANCEL removes both the target and its .part file
 * and broadcasts CANCELLED rather than DOWNLOADED.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

/** The audio cache: downloads by intent, kept in RadioNNNN_cache.dat, played by a screen. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    /**
     * Package prefix that every action and extra name used here is built from.
     */
    private static final String P = "com.mivorio.dev130378.app167669.";
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;
    /**
     * Count of broadcast intents already returned by broadcasts(), so each call looks only at the
     * ones sent after it.
     */
    private int seen;

    /**
     * Taps the dashboard entry and returns the screen it opens; the cast fails if the top activity
     * is not a Radio5670.
     */
    private Radio5670 open() {
        return (Radio5670) phone.tap("Local Radio").activity();
    }

    /**
     * Starts the service with an explicit component and a prefixed action, then settles, so the
     * work and its broadcasts are done before the caller reads them.
     */
    private void send(String action, String url) {
        app.startService(new Intent(P + "AudioCache.action." + action, null, app, AudioCacheService.class)
                .putExtra(P + "extra.FROM_URI", url));
        phone.settle();
    }

    /** The audio cache's broadcasts since the last call, as "ACTION FILE". */
    private List<String> broadcasts() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        List<String> result = new ArrayList<>();
        for (Intent intent : all.subList(seen, all.size())) {
            String action = intent.getAction();
            // STATUS_CHANGE broadcasts are dropped, so the expected lists hold only the named step
            // events.
            if (action.startsWith(P + "AudioCache.broadcast.") && !action.endsWith("STATUS_CHANGE")) {
                String file = intent.getStringExtra(P + "extra.FILE");
                // Keeps the text after the last dot, with the FILE extra after a space when
                // present. For example, prefix plus AudioCache.broadcast.ERROR with a message in
                // FILE becomes "ERROR Unacceptable content-type."
                result.add(action.substring(action.lastIndexOf('.') + 1) + (file != null ? " " + file : ""));
            }
        }
        seen = all.size();
        return result;
    }

    @Test
    public void downloadsATrackKeepsTheCacheAndAScreenPlaysTheCopy() throws Exception {
        // Port 0 lets the server take any free port; url() builds addresses on that port.
        try (LocalServer server = LocalServer.start(0)) {
            String url = server.url("radio/tone.wav");
            // The one-track playlist is saved as Radio5670_playlist.json before the app starts,
            // and the screen later shows this track at index 0.
            Playlist playlist = new PlaylistBuilder(app).setName("Radio5670/radio_playlist_167669_130378_5670").build();
            PlaylistBuilder.addTracks(playlist, new String[] {url}, new String[] {"Tone clip"}, null, new String[] {"file"});
            new PlaylistFile(playlist).save(app, "Radio5670_playlist.json");
            phone = new Phone().start().tap("Accept");
            Radio5670 radio = open();
            // The screen binds the cache, which loads its file.
            assertEquals(List.of("LOADED"), broadcasts());

            send("DOWNLOAD", url);
            assertEquals(List.of("DOWNLOADING", "DOWNLOADED"), broadcasts());
            // The copy is compared by length with the file under stubs/www that the local server
            // serves for this path.
            File copy = new File(radio.audioCacheService.getFilePath(url));
            assertEquals(new File("stubs/www/radio/tone.wav").length(), copy.length());
            assertEquals(CacheState.DOWNLOADED, radio.audioCacheService.getStatus(url));

            // An HTML page in place of audio is refused.
            send("DOWNLOAD", server.url("7.html"));
            assertEquals(List.of("DOWNLOADING", "ERROR Unacceptable content-type."), broadcasts());
        }
        // Left and stopped, the service saves the cache; opened again, the screen loads it.
        phone.activity().finish();
        phone.settle();
        // The screen is finished first so it no longer holds the service; stopping the service
        // then writes the cache file checked next.
        app.stopService(new Intent(app, AudioCacheService.class));
        phone.settle();
        assertTrue(new File(app.getFilesDir(), "Radio5670_cache.dat").exists());
        // A new screen binds the service again, which loads the saved file and broadcasts LOADED.
        Radio5670 radio = open();
        assertEquals(List.of("LOADED"), broadcasts());
        // The URL is read back from the screen's playlist because the earlier url variable ended
        // with the server's try block.
        String url = radio.playlist.getItemUri(0);
        assertTrue(radio.audioCacheService.isCached(url));

        // The server is gone: the track plays from its copy.
        phone.tap("Tone clip");
        // Services.get gives the running AudioService that the tap started.
        AudioService player = Services.get(AudioService.class);
        assertEquals(PlayerState.Playing, player.getState());
        // The data source must be the cached file path, since the server is closed and the
        // original URL cannot be reached.
        assertEquals(DataSource.toDataSource(radio.audioCacheService.getFilePath(url)),
                shadowOf(player.player.player).getDataSource());

        // DELETE must remove both the file on disk and the cache's record of it, as the two checks
        // below show.
        send("DELETE", url);
        assertEquals(List.of("DELETED"), broadcasts());
        assertFalse(new File(radio.audioCacheService.getFilePath(url)).exists());
        assertFalse(radio.audioCacheService.isCached(url));
    }

    @Test
    public void cancelStopsADownloadUnderWay() throws Exception {
        // requested opens once the first half is written; cancelled holds back the second half
        // until the cancel has been sent, so the cancel arrives mid-transfer.
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // The response length is declared as 16384 bytes (2 × 8192), so stopping after the
            // first 8192 leaves the download incomplete.
            exchange.sendResponseHeaders(200, 2 * 8192);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                requested.countDown();
                // The wait is capped at five seconds, so the handler ends even if the test fails
                // before counting down.
                cancelled.await(5, TimeUnit.SECONDS);
                out.write(new byte[8192]);
            } catch (InterruptedException | java.io.IOException e) {
                // the client went away
            }
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/long.wav";
            File target = new File(app.getCacheDir(), "long.wav");
            // onHandleIntent is run on its own thread because it blocks for the whole transfer,
            // while this thread sends the cancel.
            FileDownloader downloader = Robolectric.buildService(FileDownloader.class).create().get();
            Thread worker = new Thread(() -> downloader.onHandleIntent(new Intent(app, FileDownloader.class)
                    .putExtra(P + "extra.FROM_URI", url).putExtra(P + "extra.TO_PATH", target.getPath())));
            worker.start();
            assertTrue(requested.await(5, TimeUnit.SECONDS));
            // The cancel goes through onStartCommand with start id 2 while the worker is still
            // inside onHandleIntent for the same URL.
            downloader.onStartCommand(new Intent(P + "FileDownloader.action.CANCEL", null, app, FileDownloader.class)
                    .putExtra(P + "extra.FROM_URI", url), 0, 2);
            cancelled.countDown();
            // The timeout keeps a stuck download from hanging the test.
            worker.join(5000);
            assertFalse(target.exists());
            // Neither the final file nor its .part partial file may remain after a cancel.
            assertFalse(new File(target.getPath() + ".part").exists());
            List<String> actions = new ArrayList<>();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
            // The action list is used as the failure message, so every broadcast is visible when
            // the check fails.
            assertTrue(actions.toString(), actions.contains("CANCELLED"));
            assertFalse(actions.toString(), actions.contains("DOWNLOADED"));
        } finally {
            server.stop(0);
        }
    }
}
