package com.mivorio.dev130378.app167669;

/**
 * One URL in the audio cache: its state, the file it is downloaded to, whether that file is
 * complete on disk, and the saved play position.
 */
public final class CacheItem {
    private static final CacheItem EMPTY = new CacheItem();

    CacheState state = CacheState.NONE;
    String filePath = "";
    boolean cached;
    int progress;

    /** What the cache answers for a URL it does not hold. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    /** The downloaded file is complete on disk. */
    public boolean isCached() {
        return cached;
    }

    public boolean isDownloading() {
        return state == CacheState.DOWNLOADING;
    }
}
