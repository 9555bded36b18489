/*
 * AsyncTask that reads track metadata from an asset file descriptor on a background thread and
 * hands the resulting TrackInfo to a MetadataListener on the main thread. Extraction returns the
 * built TrackInfo on success, or TrackInfo.empty() when the descriptor is null or the retriever
 * throws. Cancelling drops the listener, so no result is delivered afterwards.
 */
package com.mivorio.dev130378.app167669;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements TaskCallback {
    /**
     * Only the first descriptor is read; any further arguments are ignored.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (params[0] != null) {
            try {
                AssetFileDescriptor assetFD = params[0];
                // Offset and length limit reading to the asset's range inside the underlying file,
                // which may hold other data around it.
                retriever.setDataSource(assetFD.getFileDescriptor(), assetFD.getStartOffset(), assetFD.getLength());
                MediaMetadataBuilder mediaMetadataBuilder = new MediaMetadataBuilder();
                // Artist falls back to the album artist
                return mediaMetadataBuilder.setTitle(
                        retriever.extractMetadata(7))
                        .setArtist(retriever.extractMetadata(2) != null
                                ? retriever.extractMetadata(2)
                                : retriever.extractMetadata(13))
                        .setAlbum(retriever.extractMetadata(1))
                        .setYear(retriever.extractMetadata(8))
                        .setDuration(retriever.extractMetadata(9))
                        .setGenre(retriever.extractMetadata(6))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // IllegalArgumentException is handled just like any other RuntimeException: both
                // fall through to TrackInfo.empty().
                e.printStackTrace();
            } finally {
                // Released, and the descriptor closed, on every path, including the successful return.
                try {
                    retriever.release();
                    // The descriptor is closed here, so the caller cannot use it after executing
                    // the task.
                    params[0].close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    private MetadataListener listener;

    public MetadataTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params[0] must be an AssetFileDescriptor, or the cast throws ClassCastException on the
        // worker thread.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        // Also releases the task's reference to the listener once cancelled.
        this.listener = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo trackInfo = (TrackInfo) result;
        // No result is delivered after cancellation or once the listener has been cleared.
        if (!isCancelled() && this.listener != null) {
            this.listener.onMetadataLoaded(trackInfo);
        }
    }
}
