package com.mivorio.dev130378.app167669;

/**
 * AudioService's state as the screens see it. It travels by name in the STATE extra of the
 * STATE_CHANGED broadcast and is read back with valueOf, so the names must not change.
 */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused;
}
