package com.mivorio.dev130378.app167669;

/**
 * The audio cache as AudioCacheService offers it and AudioCacheMap holds it: per URL, an item
 * with its state, file and cached flag, and where its files go.
 */
public interface TrackInfoTask {
    CacheItem getItem(String url);

    boolean hasItem(String url);

    boolean isCached(String url);

    CacheState getStatus(String url);

    void setStatus(String url, CacheState status);

    String getFilePath(String url);

    void setFilePath(String url, String filePath);

    void setFlag(String url, boolean cached);

    String getFileName(String url);

    String getCachePath();

    String createFilePath(String url);

    void setListener(CacheListener listener);

    void setProgressStatus(String url, int progress, CacheState status);

    void setProgress(String url, int progress);
}
