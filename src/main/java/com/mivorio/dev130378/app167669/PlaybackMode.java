/*
 * The two playback modes; nothing here chooses between them.
 */
package com.mivorio.dev130378.app167669;

enum PlaybackMode {
    STREAM,
    DOWNLOAD_AND_PLAY;
}
