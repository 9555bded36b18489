package com.mivorio.dev130378.app167669;

/**
 * Ends a deletion from the audio cache: the item is no longer cached and is READY to download
 * again, and DELETED (or ERROR when the file stayed) is broadcast.
 */
final class DeleteCallback {
    private final AudioCacheService service;
    private final String url;
    private final String filePath;

    DeleteCallback(AudioCacheService service, String url, String filePath) {
        this.service = service;
        this.url = url;
        this.filePath = filePath;
    }

    void onResult(boolean deleted) {
        if (deleted) {
            service.setFlag(url, false);
            service.setStatus(url, CacheState.READY);
            service.broadcastDeleted(url, filePath);
        } else {
            service.broadcastErrorMessage(url, "Could not delete " + filePath);
        }
    }
}
