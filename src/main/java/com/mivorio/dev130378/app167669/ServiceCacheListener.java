package com.mivorio.dev130378.app167669;

/**
 * Passes the cache map's state changes on as AudioCacheService STATUS_CHANGE broadcasts.
 */
final class ServiceCacheListener implements CacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String file, CacheState state) {
        service.broadcastStatusChange(file, state);
    }
}
