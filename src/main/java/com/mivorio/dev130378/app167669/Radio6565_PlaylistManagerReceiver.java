/*
 * Applies Radio6565_PlaylistManager results to a Radio6565 screen. A loaded or expanded playlist
 * replaces the screen's own, gets repeat OFF and the saved shuffle mode, is synced into the
 * service and is shown. A failed load falls back to expanding, and an ERROR_EXPANDING error stops
 * the refresh spinner.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6565_PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio6565 radio;

    public Radio6565_PlaylistManagerReceiver(Radio6565 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced. It is true when the service has no
            // playlist or one matching the old screen playlist, and in that case the new list is
            // handed straight to the service below.
            boolean sameService = (radio.audioService != null) &&
                    ((radio.audioService.getPlaylist() == null) ||
                    radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getShuffleMode();
            Playlist newPlaylist = Radio6565_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                // The sync runs first so that a service holding a different, non-matching playlist
                // keeps it.
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                // A loaded list is saved back right away. An expanded one is not saved from here.
                radio.savePlaylist();
                if (sameService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.prepare();
                }
                radio.updateNowPlaying();
                // If the service is paused on this playlist, the time display starts blinking
                // again.
                if ((radio.audioService != null) && radio.isServicePlayingPlaylist()) {
                    if (radio.audioService.getState() == PlayerState.Paused) {
                        if (radio.lifecycleHelper != null) {
                            radio.lifecycleHelper.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the playlist is built by expansion instead.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sameService = (radio.audioService != null) &&
                    ((radio.audioService.getPlaylist() == null) ||
                    radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getShuffleMode();
            Playlist newPlaylist = Radio6565_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                radio.syncServicePlaylist(radio.playlist);
                radio.refreshList(radio.getListView());
                if (sameService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.prepare();
                }
            }
            // The spinner is hidden even when the manager published no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.Radio6565.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing or unknown status is ignored. ERROR_EXPANDING is the only status that
            // causes an action.
            String statusString = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            PlaylistStatus status = null;
            if (statusString != null) {
                try {
                    status = PlaylistStatus.valueOf(statusString);
                } catch (IllegalArgumentException e) {
                    status = null;
                }
            }
            if (status != null) {
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
