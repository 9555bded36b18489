/*
 * Starts SetRingtoneService with an asset track from the Radio5670 folder and a ringtone type. It
 * then checks the service's answer broadcast, what lands in the media store, and the system
 * default sound. MediaProvider.install gives the test a provider whose rows and files it can read
 * back by URI. The main test loops over three sound types using parallel arrays; the other passes
 * a file name that is not in the folder.
 */
package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivorio.dev130378.app167669.host.MediaProvider;
import com.mivorio.dev130378.app167669.host.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A station list's track set as ringtone, notification or alarm sound, as a screen asks. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix of the service's extras and answer actions.
     */
    private static final String P = "com.mivorio.dev130378.app167669.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaProvider media = MediaProvider.install();
    private final Phone phone = new Phone();

    /** Starts the service as setAsSound does and gives back its answer. */
    private Intent set(String asset, int type) {
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", new AudioItem(asset, "Chime", null, TrackType.ASSET))
                .putExtra(P + "AUDIO_FOLDER", "Radio5670/radio_playlist_167669_130378_5670")
                .putExtra(P + "RINGTONE_TYPE", type));
        // settle lets the started service run before the last recorded broadcast is taken as its
        // answer; with no broadcast at all, get throws.
        phone.settle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void anAssetBecomesTheRingtoneTheNotificationAndTheAlarmSound() throws Exception {
        String[] flags = {MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_NOTIFICATION,
                MediaStore.Audio.AudioColumns.IS_ALARM};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        long size;
        // The length from the asset's descriptor is the byte count the stored copy must match.
        try (AssetFileDescriptor asset = app.getAssets().openFd("Radio5670/radio_playlist_167669_130378_5670/chime.wav")) {
            size = asset.getLength();
        }
        // Index i pairs each type in types with its column in flags.
        for (int i = 0; i < types.length; i++) {
            assertEquals(P + "RINGTONE_SET", set("chime.wav", types[i]).getAction());
            // The default sound for type i must point at a media row that has that type's flag
            // set, the title Chime, and a file the full length of the asset.
            Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, types[i]);
            ContentValues row = media.row(sound);
            assertTrue(flags[i], row.getAsBoolean(flags[i]));
            assertEquals("Chime", row.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals(size, media.file(sound).length());
        }
    }

    @Test
    public void aMissingFileGivesAnError() {
        Intent answer = set("gone.wav", RingtoneManager.TYPE_RINGTONE);
        assertEquals(P + "ERROR", answer.getAction());
        // The error message names the missing file.
        assertTrue(answer.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE").contains("gone.wav"));
        // After the failure, no default ringtone is set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }
}
