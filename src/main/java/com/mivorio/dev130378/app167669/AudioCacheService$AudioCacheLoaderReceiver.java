/*
 * Handles the loader's result broadcasts for AudioCacheService. A LOADED result swaps the
 * parcelled map into the service, attaches a listener to it and makes that file the current one,
 * then relays a LOADED broadcast. CANCELLED and ERROR results each relay their own broadcast. In
 * all three cases the service's loading state is cleared, and results for any filename other than
 * loadingFile are ignored.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver
extends BroadcastReceiver {

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
            // Only a result for the name that startLoad stored in loadingFile counts; a late reply
            // for another file, or one with no name, leaves the service unchanged.
            if (filename != null && filename.equals(this.service.loadingFile)) {
                // The loaded file becomes the current file, so a later setItem call with a
                // different name saves this one before loading the next.
                this.service.pendingSaveFile = filename;
                this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev130378.app167669.extra.AUDIO_CACHE");
                if (filename.equals(this.service.pendingLoadFile)) {
                    this.service.pendingLoadFile = "";
                }
                // The map read from the parcel has no listener of its own, so one is attached
                // before any status change can happen on it.
                this.service.cache.setListener(new ServiceCacheListener(this.service));
                this.service.broadcastLoaded(filename);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev130378.app167669.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastCancelled(filename);
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        } else if ("com.mivorio.dev130378.app167669.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FILENAME");
            if (filename != null && filename.equals(this.service.loadingFile)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFile = "";
            }
        }
    }

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audiocacheservice) {
        super();
        this.service = audiocacheservice;
    }
}
