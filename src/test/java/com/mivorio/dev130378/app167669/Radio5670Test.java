/*
 * Works the Radio5670 screen through a Phone as a user would: start, accept, tap "Local Radio" on
 * the dashboard, then tap station rows and player controls by their text. The checks read the
 * screen's playlist field, the running AudioService from Services, the title view, toasts, sent
 * intents and shared preferences. Some tests first write the saved playlist file, which the screen
 * reads when it opens. Leaving the screen makes it write its list back.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;
import com.mivorio.dev130378.app167669.host.Services;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Radio5670 opened from the dashboard, as a user works it. */
@RunWith(RobolectricTestRunner.class)
public class Radio5670Test {
    private static final String FOLDER = "Radio5670/radio_playlist_167669_130378_5670";
    private final Application app = RuntimeEnvironment.getApplication();
    private Phone phone;

    private Radio5670 open() {
        // Stores the phone in the field so that leave, lists and later taps use the same session.
        phone = new Phone().start().tap("Accept");
        return (Radio5670) phone.tap("Local Radio").activity();
    }

    /** Back to the dashboard, where the screen saves its list. */
    private void leave() {
        phone.activity().finish();
        phone.settle();
    }

    private String title(Radio5670 radio) {
        return ((TextView) radio.findViewById(R.id.track_title)).getText().toString();
    }

    /** A station list saved earlier, as the screen finds it when it opens. */
    private void saved(String... files) throws IOException {
        Playlist playlist = new PlaylistBuilder(app).setName(FOLDER).build();
        PlaylistBuilder.addTracks(playlist, files, files, null, null);
        new PlaylistFile(playlist).save(app, "Radio5670_playlist.json");
    }

    @Test
    public void playsPausesSkipsAndStopsAStation() throws Exception {
        try (LocalServer server = FeedTests.startServer()) {
            playPauseSkipAndStop();
        }
    }

    private void playPauseSkipAndStop() {
        Radio5670 radio = open();
        phone.tap("Tone FM");
        AudioService service = Services.get(AudioService.class);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Tone FM", title(radio));
        // index is taken while Tone FM plays. Next is checked against index + 1, so the test needs
        // Tone FM to have a row after it, and Previous must return to it.
        int index = radio.playlist.getCurrentIndex();

        phone.tap("Pause");
        assertEquals(PlayerState.Paused, service.getState());
        phone.tap("Play");
        assertEquals(PlayerState.Playing, service.getState());
        phone.tap("Next");
        assertEquals(radio.playlist.getItem(index + 1), service.getCurrentItem());
        assertEquals(radio.playlist.getItem(index + 1).getTitle(), title(radio));
        phone.tap("Previous");
        assertEquals("Tone FM", service.getCurrentItem().getTitle());
        phone.tap("Stop");
        assertEquals(PlayerState.Stopped, service.getState());
        // Stop replaces the title with the no_track string.
        assertEquals(app.getString(R.string.no_track), title(radio));
    }

    @Test
    public void modesShareAndRefreshThatIsSavedAndLoadedAgain() throws Exception {
        Radio5670 radio = open();
        phone.tap("Shuffle");
        // Each Shuffle tap toggles the mode and reports the new state in a toast.
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, radio.playlist.getPlaylistMode());
        phone.tap("Shuffle");
        assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
        phone.tap("Repeat");
        assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
        phone.tap("Repeat all");
        assertEquals(RepeatMode.ALL_TRACKS, radio.playlist.getRepeatMode());
        // The repeat mode is also stored, by its enum name, in the preferences file named P plus
        // "AudioActivity".
        assertEquals("ALL_TRACKS", app.getSharedPreferences(P + "AudioActivity", 0).getString("REPEAT_MODE", null));
        // the box goes on from the list's mode: all tracks, then off
        phone.tap("Repeat");
        assertEquals(RepeatMode.OFF, radio.playlist.getRepeatMode());

        // A long press opens the row's menu. Its Share item sends an ACTION_SEND intent, recorded
        // last in phone.sent, whose text is built from the row title.
        phone.tap("long:Chime").tap("Share");
        Intent share = phone.sent.get(phone.sent.size() - 1);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Chime", share.getStringExtra(Intent.EXTRA_TEXT));

        // The server runs only for the Refresh; once it is closed, the reopened screen below
        // cannot reach it.
        try (LocalServer server = FeedTests.startServer()) {
            phone.tap("Refresh");
        }
        assertTrue(lists("Local Tone"));
        // Opened again with the server gone, the list comes from the saved file.
        leave();
        phone.tap("Local Radio");
        assertTrue(lists("Local Tone"));
    }

    /** Whether the open screen's list holds a row of that title, shown or scrolled away. */
    private boolean lists(String title) {
        // Reads the playlist model rather than the list view, so rows scrolled off screen still
        // count.
        Playlist playlist = ((Radio5670) phone.activity()).playlist;
        for (int i = 0; i < playlist.size(); i++) {
            if (title.equals(playlist.getItem(i).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix of the app's preferences file names.
     */
    private static final String P = "com.mivorio.dev130378.app167669.";

    @Test
    public void anEmptyListOrAStationThatCannotBeReachedShowsAnError() throws Exception {
        String offAir = "http://localhost:8765/radio/off-air";
        // saved passes files as the titles too, so this row's title is the URL itself, which is
        // the text tap looks for.
        saved(offAir);
        Radio5670 radio = open();
        phone.tap(offAir);
        // Nothing answers at that path, so the title shows the failure text instead of a station
        // name.
        assertEquals("Unable to play " + offAir, title(radio));

        // leave comes first because the screen saves its list on the way out, which would
        // overwrite a file written earlier.
        leave();
        // With no files, the saved list is empty.
        saved();
        radio = (Radio5670) phone.tap("Local Radio").activity();
        phone.tap("Play");
        assertEquals("There is no station list", title(radio));
    }
}
