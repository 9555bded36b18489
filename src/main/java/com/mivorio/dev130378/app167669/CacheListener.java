package com.mivorio.dev130378.app167669;

/**
 * Told by the audio cache map when an item's state changes.
 */
public interface CacheListener {
    void onStatusChanged(String file, CacheState state);
}
