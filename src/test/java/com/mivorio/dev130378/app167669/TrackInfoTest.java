/*
 * Checks track info two ways: parsing a Shoutcast status page into ShoutcastMetadata, and the
 * Track info dialog opened by a long press on a Radio5670 row. The first test also runs
 * MetadataTask4 by hand against a JDK HttpServer whose pages hold no status fields, and counts how
 * often the status page is requested. The dialog tests read every shown text through
 * phone.texts(): a stream's listener and bitrate lines, an asset's tags, and the text left on
 * Radio6567 after its dialog closes.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Track info: a stream's Shoutcast status page, a file's tags. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    @Test
    public void statusPageIsParsedAndAPageThatIsNotOneIsAnError() throws Exception {
        // As the assertions show, the first field is the current listener count and the sixth is
        // the bitrate. All text after the sixth comma, commas included, is the song title.
        ShoutcastMetadata status = ShoutcastMetadata.parse("<html><body>3,1,7,100,5,128,A, B and C</body></html>");
        assertEquals(3, status.getCurrentListeners());
        assertEquals(128, status.getBitrate());
        assertEquals("A, B and C", status.getSongTitle());
        // A body without the comma-separated fields gives null.
        assertNull(ShoutcastMetadata.parse("<html><body>Not found</body></html>"));

        // Port 0 lets the system pick a free port; the stream URL below reads it back from
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger asked = new AtomicInteger();
        server.createContext("/", exchange -> {
            // Only requests for /7.html raise the counter, and every path gets the same body with
            // no status fields.
            asked.addAndGet(exchange.getRequestURI().getPath().equals("/7.html") ? 1 : 0);
            byte[] page = "<html><body>No status here</body></html>".getBytes();
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        List<String> heard = new ArrayList<>();
        PlaybackListener listener = new PlaybackListener() {
            @Override
            public void onResult(ShoutcastMetadata metadata) {
                // empty() is compared by identity, so only that shared instance is recorded as
                // "empty".
                heard.add(metadata == ShoutcastMetadata.empty() ? "empty" : "status");
            }

            @Override
            public void onError(String url, int code) {
                heard.add("error " + code);
            }
        };
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
            MetadataTask4 task = new MetadataTask4(listener);
            // doInBackground runs the fetch on the test thread, and onPostExecute hands its result
            // to the listener.
            task.onPostExecute(task.doInBackground(stream));
            // a screen asks a station whose status page failed once, not at every Track info
            Playlist saved = new PlaylistBuilder(RuntimeEnvironment.getApplication())
                    .setName("Radio5670/radio_playlist_167669_130378_5670").build();
            // The stream is the only row, titled Quiet FM, which is the text the long press looks
            // for.
            PlaylistBuilder.addTracks(saved, new String[] {stream}, new String[] {"Quiet FM"}, null, null);
            new PlaylistFile(saved).save(RuntimeEnvironment.getApplication(), "Radio5670_playlist.json");
            new Phone().start().tap("Accept").tap("Local Radio")
                    .tap("long:Quiet FM").tap("Track info").tap("OK").tap("long:Quiet FM").tap("Track info");
        } finally {
            server.stop(0);
        }
        // The task run and both Track info taps together must produce exactly these callbacks in
        // this order, and exactly two requests for /7.html.
        assertEquals(List.of("error -1", "empty"), heard);
        assertEquals(2, asked.get());
    }

    @Test
    public void dialogShowsAStreamsStatusAndAnAssetsTags() throws Exception {
        try (LocalServer server = LocalServer.start(LocalServer.PORT)) {
            Phone phone = new Phone().start().tap("Accept").tap("Local Radio");
            phone.tap("long:Tone FM").tap("Track info");
            String info = phone.texts();
            // The whole dialog text is passed as the failure message.
            assertTrue(info, info.contains("Four Hundred Forty, Live"));
            assertTrue(info.contains("Listeners: 3 (5 different)"));
            assertTrue(info.contains("Bitrate: 128 kbit/s"));
            // A second Track info on the same row shows the status again.
            phone.tap("OK").tap("long:Tone FM").tap("Track info");
            assertTrue(phone.texts().contains("Listeners: 3 (5 different)"));
            phone.tap("OK").tap("long:Chime").tap("Track info");
            info = phone.texts();
            assertTrue(info, info.contains("App Sounds"));
            assertTrue(info.contains("Radio Dashboard"));
            // Radio6567's track info leaves its now-playing row as it was
            phone.tap("OK").tap("Navigate up").tap("Radio 6567").tap("long:Tone FM 6567").tap("Track info").tap("OK");
            assertTrue(phone.texts(), phone.texts().contains("No track"));
        }
    }

    @Test
    public void turningThePhoneWhileAnAssetsTagsAreReadStillShowsThem() throws Exception {
        Phone phone = new Phone().start().tap("Accept").tap("Local Radio");
        Radio5670 radio = (Radio5670) phone.activity();
        // as Track info on Chime's row does; the phone turns before the tags are read
        radio.trackInfoItem = radio.playlist.getItem(radio.playlist.indexOfUri("chime.wav"));
        radio.showDialog(3);
        // rotate returns the phone, so texts() reads the screen shown after the turn, which must
        // still hold the tags.
        String info = phone.rotate().texts();
        assertTrue(info, info.contains("App Sounds"));
    }
}
