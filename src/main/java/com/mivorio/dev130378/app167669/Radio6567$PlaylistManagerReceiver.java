/*
 * Applies the playlist manager's results to the activity: a loaded or expanded playlist replaces
 * the activity's playlist, is handed to the audio service and rebinds the list, a failed load
 * starts an expansion, and an expansion error stops the refresh spinner. Loaded playlists are
 * saved again here, expanded ones are not. Both success paths read the new playlist from the
 * manager's static current playlist rather than from the intent.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6567$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio6567 activity;

    public Radio6567$PlaylistManagerReceiver(Radio6567 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced: the service gets the new playlist
            // only if it holds none or was on the old one, so playback of some other playlist is
            // left alone.
            boolean syncNeeded = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // Repeat is reset to off on every load, while the shuffle mode comes from the saved
            // preference through getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loaded = Radio6567_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist, bindListAdapter and savePlaylist run in this order, so the
                // adapter shows the new playlist and the manager gets it back for saving.
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                activity.savePlaylist();
                if (syncNeeded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
                activity.updateNowPlaying();
                // If the service is paused on this playlist, the clock resumes blinking after the
                // refresh.
                if ((activity.audioService != null) && activity.isPlaylistPlaying()
                        && (activity.audioService.getState() == PlayerState.Paused)) {
                    activity.pauseTimeDisplay();
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable saved copy, so the playlist is rebuilt from the resource arrays; the
            // result arrives as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same hand-over as for a loaded playlist but without saving, since expandPlaylist
            // already asks the manager to save after expanding.
            boolean syncNeeded = (activity.audioService != null) &&
                    ((activity.audioService.getPlaylist() == null) ||
                            activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expanded = Radio6567_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                if (syncNeeded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }
            // Runs even when no playlist came back, so the spinner started by expandPlaylist stops
            // in both cases.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.mivorio.dev130378.app167669.Radio6567.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws unless the STATUS extra names a PlaylistStatus constant; only
                // ERROR_EXPANDING hides the spinner, other errors leave the screen unchanged.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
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
