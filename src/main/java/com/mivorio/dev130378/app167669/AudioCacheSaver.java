/*
 * Serializes the parcelled cache map into a private file on the service's worker thread and
 * reports the outcome by broadcast. The broadcast names FILENAME so a receiver can match it to its
 * request.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the audio cache map (AUDIO_CACHE) to the app-private file FILENAME and broadcasts SAVED,
 * or ERROR.
 */
public class AudioCacheSaver extends IntentService {
    static final String BROADCAST = "com.mivorio.dev130378.app167669.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev130378.app167669.extra.AUDIO_CACHE");
        String outcome = "SAVED";
        // MODE_PRIVATE replaces any earlier file; a missing map throws NullPointerException, which
        // the catch turns into ERROR.
        try (DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE))) {
            map.writeTo(out);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            outcome = "ERROR";
        }
        sendBroadcast(new Intent(BROADCAST + outcome).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.mivorio.dev130378.app167669.extra.FILENAME", filename));
    }
}
