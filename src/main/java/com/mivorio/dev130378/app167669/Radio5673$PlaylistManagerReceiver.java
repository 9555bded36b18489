/*
 * Receives the playlist manager's broadcasts for the radio list activity and installs the
 * manager's playlist when a load or expansion completes. A loaded or expanded playlist gets repeat
 * OFF and the saved playlist mode, is synced with the audio service and shown in the list. A
 * failed load starts an expansion from resources, and the end or failure of an expansion hides the
 * progress spinner.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5673$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio5673 activity;

    public Radio5673$PlaylistManagerReceiver(Radio5673 theActivity) {
        activity = theActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced, so it compares the service with
            // the old playlist; a service with no playlist also counts as playing this screen.
            boolean playingMe = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));
            // Repeat is reset to OFF on each load, while the playlist mode comes from preferences
            // through getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio5673_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // After the service is synced and the list redrawn, the loaded playlist is written
                // back through the manager.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.savePlaylist();
                if (playingMe) {
                    // When the service was on this screen's playlist it takes the new object, so
                    // both hold the same instance.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                activity.refreshPlayback();
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        PlayerState playerState = activity.audioService.getState();
                        // A paused track on reload resumes the time blink that the receiver would
                        // otherwise set only on a state change.
                        if (playerState == PlayerState.Paused) {
                            activity.startTimeBlink();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // With no saved playlist, the playlist is rebuilt from the resource arrays; the
            // EXPANDED broadcast then installs it.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean playingMe = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().matches(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio5673_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                if (playingMe) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }
            // The spinner started by expandPlaylist is hidden even when the manager has no
            // playlist.
            activity.hideProgress();
        } else if ("com.mivorio.dev130378.app167669.Radio5673.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra(
                    "com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING hides the
                // spinner.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
