/*
 * Handles the saver's result broadcasts for AudioCacheService and keeps going the save-then-load
 * sequence that setItem starts. A SAVED, CANCELLED or ERROR result for the file in savingFile
 * relays the matching service broadcast and clears the saving state. It then starts any load that
 * setItem deferred until the save finished. Results for other filenames are ignored.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver
extends BroadcastReceiver {

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
            // Matching on savingFile stops a late reply from an earlier save from clearing the
            // state of the save now running.
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastSaved(filename);
                this.service.saving = false;
                this.service.savingFile = "";
                // A nonempty pendingLoadFile means setItem asked for a new file while the current
                // one was being saved; the load runs whether the save succeeded, was cancelled or
                // failed.
                if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.startLoad(this.service.pendingLoadFile);
                    // Cleared here as well because startLoad returns without clearing it when it
                    // starts nothing, for example when that same file is already loading.
                    this.service.pendingLoadFile = "";
                }
            }
        } else if ("com.mivorio.dev130378.app167669.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastCancelled(filename);
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.startLoad(this.service.pendingLoadFile);
                    this.service.pendingLoadFile = "";
                }
            }
        } else if ("com.mivorio.dev130378.app167669.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
            if (filename != null && filename.equals(this.service.savingFile)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFile = "";
                if (this.service.pendingLoadFile != null && this.service.pendingLoadFile.length() > 0) {
                    this.service.startLoad(this.service.pendingLoadFile);
                    this.service.pendingLoadFile = "";
                }
            }
        }
    }

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audiocacheservice) {
        super();
        this.service = audiocacheservice;
    }
}
