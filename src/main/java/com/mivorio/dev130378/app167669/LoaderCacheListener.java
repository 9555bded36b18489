package com.mivorio.dev130378.app167669;

/**
 * ServiceCacheListener for a cache map that was just loaded, attached by the loader receiver.
 */
final class LoaderCacheListener implements CacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String file, CacheState state) {
        receiver.service.broadcastStatusChange(file, state);
    }
}
