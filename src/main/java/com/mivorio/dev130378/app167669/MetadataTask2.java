/*
 * Reads the tags of one path or URL on a background thread and hands the resulting TrackInfo to a
 * MetadataListener. doInBackground passes the first execute argument to extractMetadata, which
 * fills a TrackInfo through MediaMetadataBuilder. onPostExecute delivers the result only if the
 * task was not cancelled and a listener is still held. Cancelling also drops the listener
 * reference.
 */
package com.mivorio.dev130378.app167669;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;

import java.util.HashMap;

public final class MetadataTask2 extends AsyncTask implements CancellableTask {

    private MetadataListener listener;

    public MetadataTask2(MetadataListener listener) {
        this.listener = listener;
    }

    /**
     * Returns TrackInfo.empty() for a null or empty path, and also when setDataSource or any
     * extraction throws, because both catches only print the trace.
     */
    private static TrackInfo extractMetadata(String... params) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

        if (params[0] != null && params[0].length() > 0) {
            try {
                // API 14 added the overload that takes request headers; an empty map sends none.
                if (Build.VERSION.SDK_INT >= 14) {
                    metaRetriever.setDataSource(params[0], new HashMap<String, String>());
                } else {
                    metaRetriever.setDataSource(params[0]);
                }
                // The return value is built before the finally block runs, so the retriever is
                // released after a successful read too.
                return new MediaMetadataBuilder()
                        .setTitle(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                                metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    metaRetriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first execute argument is read, and it must be a String or the cast throws
        // ClassCastException.
        return extractMetadata((String) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Clearing the listener means this task keeps no reference to it once cancelled.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Two guards: isCancelled covers a cancel that came after the work finished, and the null
        // check covers a listener already cleared.
        if (!isCancelled()) {
            if (this.listener != null) {
                this.listener.onMetadataLoaded((TrackInfo) result);
            }
        }
    }
}
