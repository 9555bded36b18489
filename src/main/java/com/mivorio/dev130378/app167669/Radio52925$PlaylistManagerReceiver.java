/*
 * Reacts to broadcasts from the playlist manager service. It installs a loaded or expanded
 * playlist into the activity, starts an expansion when loading fails, and hides the refresh
 * spinner when expansion ends or fails with ERROR_EXPANDING. The new playlist does not travel in
 * the intent: it is read through the static Radio52925_PlaylistManager.getCurrentPlaylist, which
 * the activity fills through setCurrentPlaylist before it asks for a save or an expansion.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio52925$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio52925 activity;

    public Radio52925$PlaylistManagerReceiver(final Radio52925 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // isActive has to be worked out before activity.playlist is replaced. It is true when
            // the service holds no playlist or holds the one shown until now, and only then is the
            // service given the new playlist and prepared.
            final boolean isActive =
                activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Repeat is reset to OFF on every load, while shuffle comes from the stored preference
            // through getPlaylistMode.
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode shuffleMode = activity.getPlaylistMode();

            final Playlist newPlaylist =
                Radio52925_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity's current playlist, adapter and
            // service untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // The service is synced before the adapter is bound, so bindListAdapter compares
                // its needsRefresh check against the service's updated playlist.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());
                // Only the loaded path writes the playlist back through savePlaylist; the expanded
                // path below does not call it.
                activity.savePlaylist();
                if (isActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.updateProgress();
                // updateProgress never starts the blink, so it is restarted here when the service
                // is paused on this playlist.
                if (activity.audioService != null) {
                    if (activity.isPlayingPlaylist() &&
                        activity.audioService.getState() ==
                            PlayerState.Paused) {
                        activity.startTimeBlink();
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
            // Start the expand process.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
            // Same steps as the loaded case, without the save and without the paused-blink check.
            final boolean isActive =
                activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode shuffleMode = activity.getPlaylistMode();

            final Playlist newPlaylist =
                Radio52925_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.bindListAdapter(activity.getListView());
                if (isActive) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }
            // The spinner is hidden even when no playlist came back, so the refresh action does
            // not stay busy after an expansion broadcast.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action)) {
            // Nothing to do.
        } else if ("com.mivorio.dev130378.app167669.Radio52925.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName =
                intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            // Only ERROR_EXPANDING is acted on; a missing status, a name that is not a
            // PlaylistStatus constant, or any other status is ignored.
            if (statusName != null) {
                PlaylistStatus status = null;
                try {
                    status = PlaylistStatus.valueOf(statusName);
                } catch (IllegalArgumentException e) {
                    // Unknown status name.
                }
                if (status != null) {
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                    }
                }
            }
        }
    }
}
