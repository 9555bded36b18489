package com.mivorio.dev130378.app167669;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * The HTTP side of FileDownloader: open a URL, check its content type, copy the body to a file.
 */
final class HttpDownloader {
    private static final long PROGRESS_STEP = 64 * 1024;

    private HttpDownloader() {
    }

    /** A connection that answered 200; any other answer throws IOException. */
    static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
        }
        return connection;
    }

    /** True when the content type starts with one of the given types. */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> types) {
        String type = connection.getContentType();
        if (type != null) {
            for (String unacceptable : types) {
                if (type.toLowerCase(Locale.US).startsWith(unacceptable.toLowerCase(Locale.US))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies the body to file through a partial file, which replaces file only when complete. A
     * cancelled or failed transfer leaves neither.
     */
    static void download(HttpURLConnection connection, File file, DownloadProgressListener listener) throws IOException {
        File partial = new File(file.getPath() + ".part");
        long total = connection.getContentLength();
        long bytes = 0;
        long reported = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
            byte[] buffer = new byte[8192];
            for (int n; !listener.cancelled && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                bytes += n;
                if (bytes - reported >= PROGRESS_STEP) {
                    listener.onProgress(bytes, total);
                    reported = bytes;
                }
            }
        } catch (IOException e) {
            partial.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
        if (listener.cancelled) {
            partial.delete();
        } else if (!partial.renameTo(file)) {
            partial.delete();
            throw new IOException("Cannot write " + file);
        }
    }
}
