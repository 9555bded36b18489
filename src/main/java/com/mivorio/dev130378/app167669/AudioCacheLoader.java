package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the audio cache map from the app-private file FILENAME and broadcasts LOADED with it
 * (AUDIO_CACHE), or ERROR. A file that does not exist yet loads as an empty cache.
 */
public class AudioCacheLoader extends IntentService {
    static final String BROADCAST = "com.mivorio.dev130378.app167669.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
        Intent result = new Intent().addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.mivorio.dev130378.app167669.extra.FILENAME", filename);
        AudioCacheMap map;
        try (DataInputStream in = new DataInputStream(openFileInput(filename))) {
            map = AudioCacheMap.readFrom(in);
        } catch (FileNotFoundException e) {
            map = new AudioCacheMap();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            sendBroadcast(result.setAction(BROADCAST + "ERROR"));
            return;
        }
        sendBroadcast(result.setAction(BROADCAST + "LOADED")
                .putExtra("com.mivorio.dev130378.app167669.extra.AUDIO_CACHE", map));
    }
}
