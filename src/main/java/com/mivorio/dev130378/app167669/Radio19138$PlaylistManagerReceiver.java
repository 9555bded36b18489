/*
 * Applies the results of the playlist manager service to the Radio19138 screen. When a playlist
 * has been loaded or expanded it takes the manager's static current playlist, forces repeat off,
 * applies the stored playlist mode, hands it to the audio service, rebuilds the list and refreshes
 * the display. A failed load starts an expansion from the app's resource arrays, whose
 * PLAYLIST_EXPANDED broadcast is handled here as well, and an expansion error hides the refresh
 * spinner.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19138$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio19138 activity;

    public Radio19138$PlaylistManagerReceiver(Radio19138 radio19138) {
        super();
        this.activity = radio19138;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean playlistChanged = true;

            // The flag ends up true only when the service exists and either holds no playlist or
            // holds the same one as the screen; it is false when the service is missing. Example:
            // a service holding a different playlist gives false, and syncWithService then also
            // returns without replacing it.
            if (activity.audioService == null ||
                    activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                playlistChanged = false;
            }

            // Repeat is always reset to OFF here, whatever repeat mode was stored; the playlist
            // mode comes from preferences first.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The playlist itself travels through the manager's static slot rather than the
            // intent, and a null slot skips every update below.
            Playlist currentPlaylist =
                    Radio19138_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncWithService(activity.playlist);
                activity.updateListView(activity.getListView());
                // Only a loaded playlist is saved again here; the expansion request already asks
                // the manager to save after expanding.
                activity.savePlaylist();

                // The flag is true only with a service present, so audioService is non-null in
                // this block.
                if (playlistChanged) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.updateNowPlaying();

                // A paused service playing this playlist gets the blinking indicator back after
                // the list is rebuilt.
                if (activity.audioService != null &&
                        activity.isPlayingThisPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused) {
                    if (activity.progressIndicator != null) {
                        activity.progressIndicator.startBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playlistChanged = true;

            if (activity.audioService == null ||
                    activity.audioService.getPlaylist() != null &&
                    !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                playlistChanged = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist currentPlaylist =
                    Radio19138_PlaylistManager.getCurrentPlaylist();

            if (currentPlaylist != null) {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncWithService(activity.playlist);
                activity.updateListView(activity.getListView());

                if (playlistChanged) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev130378.app167669.Radio19138.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");

            if (statusText != null) {
                // Enum.valueOf throws on a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has a visible effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
        return;
    }
}
