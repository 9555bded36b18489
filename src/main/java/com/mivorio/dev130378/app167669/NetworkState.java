package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Whether the device has a network, as the connectivity service sees it. AudioCacheService hands
 * it the application context when it is created, so callers need none; without one there is no
 * network. Also whether the external storage that holds the audio cache can be read or written.
 */
public final class NetworkState {
    static Context context;

    private NetworkState() {
    }

    public static boolean isAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** The cache starts downloads only on a connected network that is not metered. */
    public static boolean isDownloadAllowed() {
        return isAvailable() && !NetworkUtils.isMeteredConnection(context);
    }

    /** Mounted, read-write or read-only. */
    public static boolean isReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /** Mounted read-write. */
    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static NetworkInfo activeNetwork() {
        return context == null ? null
                : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
