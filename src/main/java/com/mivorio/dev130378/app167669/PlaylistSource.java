package com.mivorio.dev130378.app167669;

/**
 * How a playlist is played through: AUTOMATIC goes on to the next track when one ends, MANUAL
 * stops after each track.
 */
public enum PlaylistSource {
    AUTOMATIC,
    MANUAL;
}
