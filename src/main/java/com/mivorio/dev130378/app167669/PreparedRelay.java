/*
 * Relays MediaPlayer's prepared callback: it marks the PlayerController PREPARED first, so the
 * preparedListener, called next if set, already sees that state.
 */
package com.mivorio.dev130378.app167669;

import android.media.MediaPlayer;

final class PreparedRelay implements MediaPlayer.OnPreparedListener {
    final PlayerController owner;

    PreparedRelay(PlayerController owner) { this.owner = owner; }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        owner.setState(PlayerState2.PREPARED);
        if (owner.preparedListener != null) {
            owner.preparedListener.onPrepared(mediaPlayer);
        }
    }
}
