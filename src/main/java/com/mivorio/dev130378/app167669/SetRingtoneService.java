/*
 * onHandleIntent runs once per intent on the IntentService worker thread. It asks open for the
 * source stream, creates a MediaStore row, then streams the bytes into that row. If any step
 * fails, it deletes the row again. The default-sound change and the success broadcast come only
 * after the copy has finished and its output is closed.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sets a track (AUDIO_ITEM) as the ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager type): copies it, an asset of AUDIO_FOLDER, the audio cache's copy or else a
 * download, into the shared folder for that kind of sound through the MediaStore, marked as such,
 * makes it the default of that type, and broadcasts RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
    /**
     * Prefixes the extra keys and the broadcast actions. The error message extra uses its own
     * fully written key.
     */
    static final String PREFIX = "com.mivorio.dev130378.app167669.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // If the intent has no type, the ringtone type is used.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        ContentResolver resolver = getContentResolver();
        Uri sound = null;
        // The source stream is closed even when the copy fails. If open itself throws, sound is
        // still null, so the catch has no row to delete. A missing AUDIO_ITEM fails as a
        // RuntimeException and is reported the same way.
        try (InputStream in = open(item, folder)) {
            String name = Uri.parse(item.getUri()).getLastPathSegment();
            // Alarm goes to the alarms folder and notification to the notifications folder. Every
            // other type value, ringtone included, goes to the ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.TITLE, item.toString());
            // From API 29 the media store places the file by relative path. Before that, DATA must
            // be an absolute path inside a folder that already exists.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                File shared = Environment.getExternalStoragePublicDirectory(directory);
                shared.mkdirs();
                values.put(MediaStore.MediaColumns.DATA, new File(shared, name).getPath());
            }
            // Exactly one flag is true for each of the three known types; any other type value
            // leaves all three false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (sound == null) {
                throw new IOException("The media store took no " + name);
            }
            // The output is closed before the default is set, so the sound is complete when it
            // becomes the default.
            try (OutputStream out = resolver.openOutputStream(sound)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            sendBroadcast(new Intent(PREFIX + "RINGTONE_SET").addCategory(Intent.CATEGORY_DEFAULT));
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Removes the half-written entry so that no empty sound is left in the media store.
            if (sound != null) {
                resolver.delete(sound, null, null);
            }
            // String.valueOf turns a missing message into the text "null".
            sendBroadcast(new Intent(PREFIX + "ERROR").addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE", String.valueOf(e.getMessage())));
        }
    }

    /** The track's bytes: the asset, the cached copy, or the download of its URL. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            // Asset names get the folder as a prefix only when it is non-empty. For example,
            // folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
        }
        // A cached copy is preferred over the network.
        if (item.getCacheFile().exists()) {
            return new FileInputStream(item.getCacheFile());
        }
        return HttpDownloader.openConnection(item.getUri(), "audio/*", null, 30000, 60000).getInputStream();
    }
}
