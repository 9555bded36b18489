/*
 * Applies the downloader's broadcasts to the service's cache map, keyed by the FROM_URI extra. An
 * event for a URI the map already holds sets that item's state to DOWNLOADING, DOWNLOADED,
 * CANCELLED or ERROR. For DOWNLOADING, DOWNLOADED and ERROR it also relays an AudioCache
 * broadcast. Events with an empty URI, or a URI not in the map, are dropped.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver
extends BroadcastReceiver {

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent) {
        String path;
        String action = intent.getAction();
        // The URI is read inside the condition only once the action matches; hasItem skips events
        // for URIs the map does not hold.
        if ("com.mivorio.dev130378.app167669.FileDownloader.broadcast.DOWNLOADING".equals(action) && (path = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FROM_URI")) != null && path.length() > 0 && this.service.cache.hasItem(path)) {
            String toPath = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.TO_PATH");
            this.service.cache.setStatus(path, CacheState.DOWNLOADING);
            this.service.broadcastDownloading(path, toPath);
        }
        // This is a plain if, not an else-if, but the actions are different strings, so at most
        // one branch runs for each broadcast.
        if ("com.mivorio.dev130378.app167669.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            path = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FROM_URI");
            if (path != null && path.length() > 0 && this.service.cache.hasItem(path)) {
                String toPath = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.TO_PATH");
                // The flag is set together with DOWNLOADED; deleteItem sets it back to false when
                // the file is found missing.
                this.service.cache.setFlag(path, true);
                this.service.cache.setStatus(path, CacheState.DOWNLOADED);
                // The AUTOPLAY value that download put on the downloader intent is passed on, and
                // it defaults to false when absent.
                boolean andPlay = intent.getBooleanExtra("com.mivorio.dev130378.app167669.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(path, toPath, andPlay);
            }
        } else if ("com.mivorio.dev130378.app167669.FileDownloader.broadcast.CANCELLED".equals(action)) {
            path = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FROM_URI");
            if (path != null && path.length() > 0 && this.service.cache.hasItem(path)) {
                // A cancelled download only changes the item's state; no AudioCache broadcast is
                // sent for it.
                this.service.cache.setStatus(path, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev130378.app167669.FileDownloader.broadcast.ERROR".equals(action)) {
            path = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.FROM_URI");
            if (path != null && path.length() > 0 && this.service.cache.hasItem(path)) {
                this.service.cache.setStatus(path, CacheState.ERROR);
                String reason = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                // A message from the downloader goes out through broadcastFileError, which carries
                // it in the FILE extra; with no message, a generic error with an empty FILE is
                // sent.
                if (reason != null && reason.length() > 0) {
                    this.service.broadcastFileError(reason);
                } else {
                    this.service.broadcastError();
                }
            }
        }
    }

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audiocacheservice) {
        super();
        this.service = audiocacheservice;
    }
}
