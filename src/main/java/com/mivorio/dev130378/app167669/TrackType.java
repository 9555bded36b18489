package com.mivorio.dev130378.app167669;

import java.util.Locale;

/**
 * Kind of a track, read from the RadioNNNN_track_types array: "stream" (a live stream URL),
 * "file" (a remote audio file, which may be cached) or "asset" (a file in the playlist's asset
 * folder). An unknown or missing name counts as a stream.
 */
public enum TrackType {
    STREAM,
    FILE,
    ASSET;

    static TrackType fromName(String name) {
        if (name != null) {
            for (TrackType type : values()) {
                if (type.name().equals(name.trim().toUpperCase(Locale.US))) {
                    return type;
                }
            }
        }
        return STREAM;
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }

    public boolean isLocal() {
        return this == ASSET;
    }
}
