/*
 * Static network helpers: classify the active connection as metered, test a URL with an HTTP HEAD
 * request, and resolve a possibly relative URL against a base. Each one catches its checked
 * exceptions, prints the trace and returns a fallback of false or an empty string instead of
 * throwing.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

final public class NetworkUtils {
    // True when connected over a network other than a non-roaming Wi-Fi (1) or Ethernet (9) connection
    public static boolean isMeteredConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);

        if (!((info != null && !info.isRoaming() && (info.getType() == 9 || info.getType() == 1)))) {
            // The network is looked up again rather than reusing info. With no active network it
            // returns null, and the method returns false.
            info = getActiveNetworkInfo2(context);
            if (info != null ? info.isConnected() : false) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the HEAD request answers exactly 200. Redirects, other 2xx codes, a null or
     * empty path and any caught exception all give false.
     */
    public static boolean isUrlReachable(String path) {
        HttpURLConnection connection = null;
        boolean reachable = false;
        if (path != null && path.length() > 0) {
            try {
                // Parsing through URI first rejects strings that are not valid URIs before any
                // connection is opened.
                connection = (HttpURLConnection) new URI(path).toURL().openConnection();
                connection.setRequestMethod("HEAD");
                reachable = connection.getResponseCode() == 200;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Once a connection was opened, it is disconnected on every outcome.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return reachable;
    }

    /**
     * An http:, https: or rtsp: url is returned unchanged, in any letter case. Any other url is
     * resolved against baseUrl, which must be non-null; a relative "a/b" against a base ending in
     * "/dir/list" keeps the base up to "/dir/" and appends "a/b". A null url, a parse failure or
     * an invalid result gives "".
     */
    public static String resolveUrl(String url, String baseUrl) {
        String resolvedUrl = "";
        if (url != null) {
            // The length tests let substring run: "http:" and "rtsp:" need at least 5 characters,
            // "https:" needs 6.
            if ((url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5))) || (url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6))
                    || (url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))))) {
                resolvedUrl = url;
            } else {
                try {
                    URI resolved = new URI(baseUrl).resolve(new URI(url));
                    if (resolved != null) {
                        resolvedUrl = resolved.toString();
                        // Results that URLUtil does not accept, for example when baseUrl was
                        // itself relative, are turned into an empty string.
                        if (!URLUtil.isValidUrl(resolvedUrl)) {
                            resolvedUrl = "";
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    resolvedUrl = "";
                }
            }
        }
        return resolvedUrl;
    }

    /**
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission, and it returns null when no
     * network is active.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
