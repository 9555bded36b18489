/*
 * Downloads one URL per queued intent to a local file over HTTP and reports each stage through
 * broadcasts. onHandleIntent runs on the IntentService worker thread, checks the extras, calls
 * downloadFile and then broadcasts either DOWNLOADED or CANCELLED. downloadFile works out the
 * target file, holds a Wi-Fi lock, opens the connection through HttpDownloader, rejects unwanted
 * content types and writes the body while a DownloadProgressListener reports progress. Cancel
 * requests are acted on in onStartCommand on the main thread, so they take effect at once rather
 * than waiting in the queue. currentUri, cancelled and downloadProgress are shared between those
 * two threads.
 */
package com.mivorio.dev130378.app167669;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Action of a cancel request: it stops the running download when PARAM_FROM_URI is absent or
     * equals the URI now downloading.
     */
    public static final String ACTION_CANCEL =
            "com.mivorio.dev130378.app167669.FileDownloader.action.CANCEL";

    /**
     * Each broadcast below carries PARAM_FROM_URI and the DEFAULT category, so receivers can tell
     * which download it concerns.
     */
    public static final String BROADCAST_CANCELLED =
            "com.mivorio.dev130378.app167669.FileDownloader.broadcast.CANCELLED";
    public static final String BROADCAST_ERROR =
            "com.mivorio.dev130378.app167669.FileDownloader.broadcast.ERROR";
    public static final String BROADCAST_DOWNLOADING =
            "com.mivorio.dev130378.app167669.FileDownloader.broadcast.DOWNLOADING";
    public static final String BROADCAST_DOWNLOADED =
            "com.mivorio.dev130378.app167669.FileDownloader.broadcast.DOWNLOADED";
    public static final String BROADCAST_PROGRESS =
            "com.mivorio.dev130378.app167669.FileDownloader.broadcast.PROGRESS";

    /**
     * Extra keys used both in request intents and in the broadcasts sent back.
     */
    public static final String PARAM_FROM_URI = "com.mivorio.dev130378.app167669.extra.FROM_URI";
    public static final String PARAM_TO_PATH = "com.mivorio.dev130378.app167669.extra.TO_PATH";
    public static final String PARAM_AUTOPLAY = "com.mivorio.dev130378.app167669.extra.AUTOPLAY";
    public static final String PARAM_ERROR_MESSAGE = "com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE";
    public static final String PARAM_ACCEPT_HEADER = "com.mivorio.dev130378.app167669.extra.ACCEPT_HEADER";
    public static final String PARAM_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev130378.app167669.extra.UNACCEPTABLE_MIME_TYPES";
    public static final String PARAM_PROGRESS_BYTES = "com.mivorio.dev130378.app167669.extra.PROGRESS_BYTES";
    public static final String PARAM_TOTAL_BYTES = "com.mivorio.dev130378.app167669.extra.TOTAL_BYTES";
    public static final String PARAM_OVERWRITE = "com.mivorio.dev130378.app167669.extra.OVERWRITE";

    /**
     * A new listener is created for each download; it is kept in a field so the main thread can
     * set its cancelled flag.
     */
    DownloadProgressListener downloadProgress;
    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while the
     * worker thread reads and writes them.
     */
    private volatile String currentUri;
    private volatile boolean cancelled;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals(ACTION_CANCEL)) {
                String uri = intent.getStringExtra(PARAM_FROM_URI);
                // A null URI cancels whatever is running, and a non-empty URI cancels only a
                // matching download; an empty string never matches. For example, with "a"
                // downloading, a cancel naming "b" is ignored here and just queued.
                if (uri == null || (uri.length() > 0 && uri.equals(currentUri))) {
                    cancelled = true;
                    if (downloadProgress != null) {
                        downloadProgress.cancelled = true;
                    }
                    broadcastCancelled(currentUri);
                    stopSelf();
                }
            }
        }
        // Every intent, cancel requests included, is queued by the superclass, which is why
        // onHandleIntent returns early for ACTION_CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancel intents are fully handled in onStartCommand and carry no download.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        currentUri  = intent.getStringExtra(PARAM_FROM_URI);
        String toPath = intent.getStringExtra(PARAM_TO_PATH);
        String acceptHdr = intent.getStringExtra(PARAM_ACCEPT_HEADER);
        ArrayList<String> unacceptables = intent.getStringArrayListExtra(PARAM_UNACCEPTABLE_MIME_TYPES);
        // Overwrite defaults to true when the extra is absent.
        boolean overwrite = intent.getBooleanExtra(PARAM_OVERWRITE, true);
        // Without both a source URI and a target path, an error is broadcast and nothing is
        // downloaded.
        if (currentUri == null || toPath == null) {
            broadcastError(currentUri, getString(R.string.error_invalid_parameters));
            return;
        }
        File fileResult =
                downloadFile(currentUri, toPath, acceptHdr, unacceptables, overwrite);
        // Cancellation takes priority over the result, so a file that was partly written is
        // reported as cancelled, not downloaded.
        if (cancelled) {
            broadcastCancelled(currentUri);
            return;
        }
        // A null result means downloadFile has already broadcast the error.
        if (fileResult != null) {
            boolean autoplay = intent.getBooleanExtra(PARAM_AUTOPLAY, false);
            broadcastDownloadedFile(currentUri, fileResult.getAbsolutePath(), autoplay);
        }
    }

    private File downloadFile(final String uriString,
                              final String toPath,
                              final String acceptHdr,
                              final Collection<String> unacceptableMimeTypes,
                              final boolean overwrite)
    {
        if (uriString == null || toPath == null) return null;

        // determine target file and check whether it already exists
        File targetFile = new File(toPath);
        // For a directory target the file name is guessed from the URL; for example, a directory
        // "/sdcard/dl" and a URL ending in "/song.mp3" give "/sdcard/dl/song.mp3".
        if (targetFile.isDirectory()) {
            String filename = URLUtil.guessFileName(uriString, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }
            targetFile = new File(targetFile, filename);
        }
        // With overwrite off, an existing file counts as a success, and the caller broadcasts
        // DOWNLOADED without touching the network.
        if (!overwrite && targetFile.exists()) {
            // not an error
            return targetFile;
        }
        // The lock keeps Wi-Fi on during the transfer; it is not reference counted, so a single
        // release frees it, and a failure to acquire it is only logged.
        WifiManager.WifiLock wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
        try {
            if (wifiLock != null) {
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException uox) {
                    uox.printStackTrace();
                }
            }
            String absolutePath = targetFile.getAbsolutePath();
            // DOWNLOADING is broadcast with the resolved absolute path before the connection is
            // opened.
            broadcastDownloadingFile(uriString, absolutePath);
            downloadProgress = new DownloadProgressListener(this, uriString);
            DownloadProgressListener progressListener = downloadProgress;
            if (uriString == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection connection = HttpDownloader.openConnection(
                    uriString,
                    acceptHdr,
                    null,
                    30000,
                    60000);
            if (connection != null) {
                boolean unacceptable = false;
                if (unacceptableMimeTypes != null) {
                    unacceptable =
                            HttpDownloader.hasUnacceptableContentType(connection, unacceptableMimeTypes);
                }
                // FileNotFoundException is an IOException, so the catch below turns a rejected
                // content type into an ERROR broadcast carrying this message.
                if (unacceptable) {
                    throw new FileNotFoundException("Unacceptable content-type.");
                }
                HttpDownloader.download(connection, targetFile, progressListener);
            }
        } catch (IOException ioe) {
            // On any IOException an ERROR broadcast is sent and null is returned, so
            // onHandleIntent sends no DOWNLOADED broadcast.
            ioe.printStackTrace();
            broadcastError(uriString, ioe.getMessage());
            return null;
        } finally {
            // Runs on every exit path, errors included, so the lock is released only if it was
            // actually acquired.
            if (wifiLock != null) {
                if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        return targetFile;
    }

    /**
     * Not private, so other classes in the package can report progress for a URI.
     */
    final void broadcastProgress(String fromUri, long progress, long total) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_PROGRESS_BYTES, progress);
        intent.putExtra(PARAM_TOTAL_BYTES, total);
        sendBroadcast(intent);
    }

    private void broadcastDownloadingFile(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_TO_PATH, toPath);
        sendBroadcast(intent);
    }

    private void broadcastDownloadedFile(String fromUri, String toPath, boolean autoplay) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_TO_PATH, toPath);
        intent.putExtra(PARAM_AUTOPLAY, autoplay);
        sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String fromUri, String message) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PARAM_FROM_URI, fromUri);
        intent.putExtra(PARAM_ERROR_MESSAGE, message);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Flags the running download as cancelled before the service is torn down.
        cancelled = true;
        if (downloadProgress != null) {
            downloadProgress.cancelled = true;
        }
        super.onDestroy();
    }

}
