package com.mivorio.dev130378.app167669;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Whether the device has a network, read from its network interfaces, so callers need no
 * Context: an interface that is up and not the loopback counts; one named wlan* is Wi-Fi.
 */
public final class NetworkState {
    private NetworkState() {
    }

    public static boolean isAvailable() {
        return hasInterface("");
    }

    public static boolean isWifi() {
        return hasInterface("wlan");
    }

    private static boolean hasInterface(String prefix) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (nif.isUp() && !nif.isLoopback() && nif.getName().startsWith(prefix)) {
                    return true;
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }
}
