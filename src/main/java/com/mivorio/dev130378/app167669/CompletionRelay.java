/*
 * Relays a MediaPlayer completion to its PlayerController: it marks the controller
 * PLAYBACK_COMPLETED first, then passes the same player to the controller's completion listener,
 * if one is set.
 */
package com.mivorio.dev130378.app167669;

import android.media.MediaPlayer;

final class CompletionRelay implements MediaPlayer.OnCompletionListener {
    final PlayerController owner;

    CompletionRelay(PlayerController owner) { this.owner = owner; }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        owner.setState(PlayerState2.PLAYBACK_COMPLETED);
        if (owner.completionListener != null) {
            owner.completionListener.onCompletion(mediaPlayer);
        }
    }
}
