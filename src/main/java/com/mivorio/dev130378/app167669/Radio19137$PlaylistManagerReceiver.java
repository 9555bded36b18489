/*
 * Applies the results of the playlist manager service to the Radio19137 activity. A loaded or
 * expanded playlist is taken from the manager's static current playlist, given repeat mode OFF and
 * the stored playlist mode, synced with the audio service and shown in the list. A failed load
 * starts an expansion from resources, and an expansion error hides the refresh spinner. Whether
 * the new playlist is handed to the audio service is decided before the activity's playlist field
 * is replaced. Radio19137.onStart registers the receiver and onStop unregisters it.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19137$PlaylistManagerReceiver
        extends BroadcastReceiver {
    /**
     * Activity whose playlist field, list and service hand-off are updated here.
     */
    final Radio19137 radio;

    public Radio19137$PlaylistManagerReceiver(final Radio19137 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // willPlay must be computed against the old playlist: the service gets the new one
            // only if it had none or was already playing the activity's previous playlist.
            // Example: the service holds another owner's playlist, isSameAs is false, so it keeps
            // playing and only the list changes.
            int willPlay = 0;
            if (this.radio.audioService != null) {
                if (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                    willPlay = 1;
                }
            }
            final RepeatMode repeatMode = Radio19137.defaultRepeatMode();
            final PlaylistMode playlistMode = this.radio.getPlaylistMode();
            final Playlist currentPlaylist = Radio19137_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.radio.playlist = currentPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                // syncWithService may move the new playlist's current index to the item the
                // service is playing and copies the player state, so the list marks the right row.
                Radio19137.syncWithService(this.radio, this.radio.playlist);
                Radio19137.updateList(this.radio, this.radio.getListView());
                // The loaded playlist is written back through the manager after the modes are
                // applied.
                this.radio.savePlaylist();
                // audioService is non-null here because willPlay is set only inside the null check
                // above.
                if (willPlay != 0) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.prepare();
                }
                Radio19137.isPodcastMode();
                Radio19137.isRadioMode();
                this.radio.updateNowPlaying();
                // If this playlist is paused in the service, the elapsed time starts blinking as
                // on a Paused broadcast.
                if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
                    Radio19137.startTimeBlink(this.radio);
                }
                Radio19137.isCachingEnabled();
            }
        }
        else if ("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the playlist is rebuilt from the resource
            // arrays; that result is handled as PLAYLIST_EXPANDED.
            this.radio.expandPlaylist();
        }
        else if ("com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED without savePlaylist, since expandPlaylist already
            // asks the manager to save after expanding.
            int willPlay = 0;
            if (this.radio.audioService != null) {
                if (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                    willPlay = 1;
                }
            }
            final RepeatMode repeatMode = Radio19137.defaultRepeatMode();
            final PlaylistMode playlistMode = this.radio.getPlaylistMode();
            final Playlist currentPlaylist2 = Radio19137_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                this.radio.playlist = currentPlaylist2;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                Radio19137.syncWithService(this.radio, this.radio.playlist);
                Radio19137.updateList(this.radio, this.radio.getListView());
                if (willPlay != 0) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.prepare();
                }
                Radio19137.isCachingEnabled();
            }
            // The spinner started by expandPlaylist is hidden even when no playlist came back.
            this.radio.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app167669.Radio19137.PlaylistManager.broadcast.ERROR".equals(action)) {
            // For ERROR the status extra must be a PlaylistStatus name or valueOf throws; only
            // ERROR_EXPANDING hides the spinner, and PLAYLIST_SAVED needs no action at all.
            final String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
