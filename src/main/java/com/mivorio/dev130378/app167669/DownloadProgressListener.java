package com.mivorio.dev130378.app167669;

/**
 * Follows one FileDownloader transfer: passes its progress on as broadcasts, and tells
 * HttpDownloader to stop once cancelled is set.
 */
final class DownloadProgressListener {
    private final FileDownloader downloader;
    private final String uri;
    volatile boolean cancelled;

    DownloadProgressListener(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    void onProgress(long bytes, long total) {
        downloader.broadcastProgress(uri, bytes, total);
    }
}
