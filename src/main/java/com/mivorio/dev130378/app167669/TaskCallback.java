package com.mivorio.dev130378.app167669;

/**
 * MetadataTask as a track-info lookup that a screen can cancel.
 */
public interface TaskCallback extends TrackInfoTask2 {
}
