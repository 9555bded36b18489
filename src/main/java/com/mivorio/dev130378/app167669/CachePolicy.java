package com.mivorio.dev130378.app167669;

/**
 * When the audio cache may download an item: WIFI_ONLY waits for Wi-Fi, ANY_NETWORK also uses
 * mobile data.
 */
public enum CachePolicy {
    WIFI_ONLY,
    ANY_NETWORK;

    public boolean allowsMobileDownload() {
        return this == ANY_NETWORK;
    }
}
