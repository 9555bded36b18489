/*
 * States PlayerController moves through. The relays set PREPARED, PLAYBACK_COMPLETED and ERROR.
 */
package com.mivorio.dev130378.app167669;

public enum PlayerState2 {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED;
}
