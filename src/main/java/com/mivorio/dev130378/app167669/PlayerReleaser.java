/*
 * Releases the given MediaPlayer once. PlayerController runs it on a new thread for a player that
 * is still preparing.
 */
package com.mivorio.dev130378.app167669;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {

    private MediaPlayer player;

    PlayerReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
