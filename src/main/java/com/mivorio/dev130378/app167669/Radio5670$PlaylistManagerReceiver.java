/*
 * Reacts to playlist manager broadcasts for Radio5670. A loaded or expanded playlist becomes the
 * activity's playlist, gets the default repeat mode and the stored playlist mode, is synced with
 * the AudioService and shown in the list. A not-loaded result starts an expansion from the track
 * resource arrays, and an expansion or an expansion error ends the refresh progress. The new
 * playlist is read from Radio5670_PlaylistManager.getCurrentPlaylist rather than from the intent.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5670$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio5670 activity;

    public Radio5670$PlaylistManagerReceiver(Radio5670 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced. It is true when the service holds no
            // playlist or holds the playlist the activity had until now, so the new list may take
            // over playback.
            boolean playlistMatch = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = Radio5670.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loaded = Radio5670_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                // Both modes are applied before syncPlaylistWithService, which hands the playlist
                // to the service with them already set.
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.restoreListState(activity.getListView());
                // The loaded playlist is written back through the manager's SAVE action. The
                // expanded branch below does not save, because expandPlaylist asks for
                // SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                // Hand the new playlist to the service if it was playing the
                // previous one.
                if (playlistMatch) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
                activity.updatePlaybackUi();
                // updatePlaybackUi does not start the blinking time text, so a paused service gets
                // it here.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    activity.pauseTimeControls();
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so one is built from the track arrays.
            // expandPlaylist shows the refresh progress that PLAYLIST_EXPANDED later hides.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistMatch = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = Radio5670.getDefaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio5670_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncPlaylistWithService(activity.playlist);
                activity.restoreListState(activity.getListView());
                if (playlistMatch) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }
            // The progress is hidden even when no playlist came back, so the spinner cannot stay
            // up.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to update after saving.
        } else if ("com.mivorio.dev130378.app167669.Radio5670.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status string that names no PlaylistStatus. Only
                // ERROR_EXPANDING changes the UI, by ending the refresh progress.
                PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
                switch (errorStatus) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
