package com.mivorio.dev130378.app167669;

/**
 * Receives MetadataTask4's result: the stream's Shoutcast status, or an error with the stream's
 * URL and a code (-1: the server gave no status page, -2: it could not be reached, -3: the URL is
 * not one a status page can be asked for).
 */
public interface PlaybackListener {
    void onResult(ShoutcastMetadata metadata);

    void onError(String url, int code);
}
