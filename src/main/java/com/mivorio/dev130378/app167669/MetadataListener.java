/*
 * Receives the TrackInfo that MetadataTask2 delivers once an uncancelled extraction finishes.
 */
package com.mivorio.dev130378.app167669;

public interface MetadataListener {
    void onMetadataLoaded(TrackInfo trackInfo);
}
