/*
 * Handles the playlist manager service's results for the radio activity. A loaded or expanded
 * playlist is taken from the manager's static holder, given repeat OFF and the saved shuffle mode,
 * synced to the playback service and bound to the list. A missing saved playlist starts an
 * expansion instead, and an expansion error hides the refresh spinner. Loaded playlists are saved
 * again, while expanded ones are not, because expansion requests already carry
 * SAVE_AFTER_EXPANDING.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5674$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio5674 activity;

    public Radio5674$PlaylistManagerReceiver(Radio5674 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // playlist with the previous one. The new list is pushed to the service only when the
            // service has no playlist or is already playing this one.
            boolean canApplyPlaylist = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = this.activity.getShuffleMode();
            // This is null when the manager holds no playlist, and in that case nothing changes.
            Playlist playlist = Radio5674_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindPlaylistAdapter(this.activity.getListView());
                this.activity.savePlaylist();
                if (canApplyPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }
                this.activity.refreshPlaybackUi();
                // A reload into a paused player restarts the time blink, because neither rebinding
                // the list nor refreshPlaybackUi starts it.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist()
                        && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.startTimeBlink();
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No saved playlist could be loaded, so the activity asks the manager to build one
            // from its resource arrays. The answer comes back as PLAYLIST_EXPANDED or ERROR.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean canApplyPlaylist = this.activity.audioService != null
                    && (this.activity.audioService.getPlaylist() == null
                    || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = this.activity.getShuffleMode();
            Playlist playlist = Radio5674_PlaylistManager.getPlaylist();
            if (playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindPlaylistAdapter(this.activity.getListView());
                if (canApplyPlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }
            }
            // The spinner shown by expandPlaylist is hidden even when the manager returns no
            // playlist.
            this.activity.hideRefreshSpinner();
        } else if (!"com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app167669.Radio5674.PlaylistManager.broadcast.ERROR".equals(action)) {
            // PLAYLIST_SAVED matches no branch. The status extra is an enum constant name, and
            // only ERROR_EXPANDING has an effect.
            String status = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
