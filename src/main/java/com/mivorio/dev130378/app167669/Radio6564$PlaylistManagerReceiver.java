/*
 * Applies the playlist manager service's results to the radio activity. When a loaded or expanded
 * playlist arrives it replaces the activity's playlist, gets repeat OFF and the stored shuffle
 * mode, is reconciled with the audio service through synchronize and is shown in the list; a load
 * failure triggers expansion instead. Whether the service is also handed the new playlist is
 * decided before the activity's playlist is replaced, so it reflects what the service held
 * beforehand. Only expansion results and expansion errors stop the refresh spinner.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6564$PlaylistManagerReceiver
    extends BroadcastReceiver
{
    final Radio6564 activity;
    
    public Radio6564$PlaylistManagerReceiver(final Radio6564 activity) {
        this.activity = activity;
    }
            
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True when the service exists and holds either no playlist or the activity's current
            // one; computed before activity.playlist is overwritten below, since afterwards the
            // comparison would be against the new playlist.
            boolean synchronize = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The new playlist comes from the manager's static holder rather than from the intent;
            // a null result leaves the activity unchanged.
            Playlist playlist = Radio6564_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // By now activity.playlist is already the new playlist, so inside synchronize
                // this.playlist and the argument are the same object.
                activity.synchronize(activity.playlist);
                activity.updateListView(activity.getListView());
                // Only the load path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                activity.savePlaylist();
                if (synchronize) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
                activity.updateNowPlaying();
                // Matches the receiver's Paused handling: if the service is paused on this
                // playlist, the controls start blinking.
                if (activity.audioService != null && activity.isPlaylistActive()) {
                    final PlayerState playerState = activity.audioService.getState();
                    if (playerState == PlayerState.Paused) {
                        if (activity.controlsFader != null) {
                            activity.controlsFader.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The saved playlist could not be loaded, so the activity falls back to expanding from
            // resources, which answers later with PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean synchronize = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;   
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio6564_PlaylistManager.getPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.synchronize(activity.playlist);
                activity.updateListView(activity.getListView());
                if (synchronize) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.Radio6564.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusString = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a status name not in PlaylistStatus;
                // a missing extra skips this block.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                // Only an expansion failure is handled, to stop the spinner started by
                // expandPlaylist; other errors are ignored.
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
