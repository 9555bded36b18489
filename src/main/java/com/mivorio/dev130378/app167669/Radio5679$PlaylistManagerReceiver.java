/*
 * Handles the playlist manager's broadcasts. A loaded or expanded result replaces the activity's
 * playlist with the manager's current one, applies the repeat and playlist modes, syncs it into
 * the audio service and redraws the list. A loaded result also saves the list back and refreshes
 * the playback controls. A not-loaded result starts an expansion, so a failed load continues as an
 * expand. That expand's result, or an expand error, hides the refresh spinner that expandPlaylist
 * shows. Saved results need no work here.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5679$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio5679 activity;

    public Radio5679$PlaylistManagerReceiver(Radio5679 radio5679) {
        super();
        activity = radio5679;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it compares the service
            // with the previous list. It is true when the service holds no playlist and false when
            // no service is bound.
            boolean sameFiles = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // getRepeatMode returns OFF, so every load resets the repeat mode.
            RepeatMode repeatMode = Radio5679.getRepeatMode();
            PlaylistMode sequencingMode = activity.getPlaylistMode();

            Playlist loaded = Radio5679_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                activity.playlist = loaded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(sequencingMode);

                Radio5679.syncServicePlaylist(activity, activity.playlist);

                Radio5679.refreshList(activity, activity.getListView());

                activity.savePlaylist();

                // The fresh list is handed to the service again only when the service held no
                // playlist or held the previous copy of this one.
                if (sameFiles) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.refreshPlaybackUi();

                // A paused service on this playlist gets the same stopPositionUpdates call that
                // the audio receiver makes for a Paused state.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Radio5679.stopPositionUpdates(activity);
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sameFiles = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = Radio5679.getRepeatMode();
            PlaylistMode sequencingMode = activity.getPlaylistMode();

            Playlist expanded = Radio5679_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                activity.playlist = expanded;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(sequencingMode);

                Radio5679.syncServicePlaylist(activity, activity.playlist);

                Radio5679.refreshList(activity, activity.getListView());

                if (sameFiles) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }

            // This runs whether or not the manager returned a playlist, so the spinner started by
            // expandPlaylist is hidden either way.
            activity.hideProgressAction();
        } else if ("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing to do once the playlist has been saved
        } else if ("com.mivorio.dev130378.app167669.Radio5679.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant. Only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
