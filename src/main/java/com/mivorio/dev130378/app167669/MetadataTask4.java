package com.mivorio.dev130378.app167669;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Asks the Shoutcast server of a stream URL for its status page (/7.html on the stream's host and
 * port) and hands the status to the listener, unless the task was cancelled. When there is none,
 * the listener hears the error first, then gets the empty status.
 */
public class MetadataTask4 extends AsyncTask<String, Void, ShoutcastMetadata> implements TrackInfoTask2 {
    private PlaybackListener listener;
    private String url;
    private int errorCode;

    public MetadataTask4(PlaybackListener listener) {
        this.listener = listener;
    }

    @Override
    protected ShoutcastMetadata doInBackground(String... urls) {
        url = urls[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(url);
            if (!stream.getProtocol().startsWith("http") || stream.getHost().length() == 0) {
                errorCode = -3;
                return null;
            }
            connection = (HttpURLConnection) new URL(stream, "/7.html").openConnection();
            // A Shoutcast server sends the status page only to a browser; to others it streams.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            ShoutcastMetadata metadata = null;
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; out.size() < 16384 && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                metadata = ShoutcastMetadata.parse(out.toString("UTF-8"));
            }
            errorCode = -1;
            return metadata;
        } catch (MalformedURLException e) {
            errorCode = -3;
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = -2;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(ShoutcastMetadata metadata) {
        if (!isCancelled() && listener != null) {
            // A failed lookup is reported, then the item's info shows without a status, as it
            // does when the listener already knows the stream's status page is not to be had.
            if (metadata == null) {
                listener.onError(url, errorCode);
            }
            listener.onResult(metadata != null ? metadata : ShoutcastMetadata.empty());
        }
    }
}
