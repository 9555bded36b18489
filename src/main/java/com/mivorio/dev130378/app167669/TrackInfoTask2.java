package com.mivorio.dev130378.app167669;

/**
 * A running track-info lookup (MetadataTask, MetadataTask2 or MetadataTask4) as a screen holds
 * it: all it does with it is cancel it. AsyncTask.cancel implements the method.
 */
public interface TrackInfoTask2 {
    boolean cancel(boolean mayInterruptIfRunning);
}
