package com.mivorio.dev130378.app167669;

/**
 * Order in which a playlist advances. Stored by name in the PLAYLIST_MODE preference.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE;
}
