/*
 * Relays a MediaPlayer error to its PlayerController: it marks it ERROR, then returns the
 * controller's error listener's answer, or false when no listener is set, which tells MediaPlayer
 * the error was not handled.
 */
package com.mivorio.dev130378.app167669;

import android.media.MediaPlayer;

final class ErrorRelay implements MediaPlayer.OnErrorListener {
    final PlayerController owner;

    ErrorRelay(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        owner.setState(PlayerState2.ERROR);
        if (owner.errorListener != null) {
            return owner.errorListener.onError(mediaPlayer, what, extra);
        } else
            return false;
    }
}
