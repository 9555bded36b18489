package com.mivorio.dev130378.app167669;

/**
 * MetadataTask2 as a track-info lookup that a screen can cancel.
 */
public interface CancellableTask extends TrackInfoTask2 {
}
