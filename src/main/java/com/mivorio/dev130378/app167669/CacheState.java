package com.mivorio.dev130378.app167669;

/**
 * State of one item of the audio cache, sent by name in the STATUS extra of STATUS_CHANGE.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED;
}
