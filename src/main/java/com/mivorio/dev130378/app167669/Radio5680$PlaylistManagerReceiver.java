/*
 * Reacts to the results of Radio5680_PlaylistManager work for the Radio5680 screen. LOADED and
 * EXPANDED both take the playlist that the manager holds statically, set repeat to off and the
 * stored playlist mode, sync it with the audio service and redraw the list. LOADED also saves it
 * again. NOT_LOADED asks for a fresh expansion, which later answers with EXPANDED or ERROR. An
 * ERROR with status ERROR_EXPANDING hides the refresh spinner, and SAVED is ignored.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5680$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio5680 activity;

    public Radio5680$PlaylistManagerReceiver(Radio5680 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Decides whether the service receives the new playlist and is prepared. It stays true
        // unless the check below clears it.
        boolean z = true;
        String action = intent.getAction();
        if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The flag is cleared when no service is bound or the service holds a different
            // playlist, so another session is not replaced. A service holding no playlist at all
            // keeps it true. Because a null service clears it, the later setPlaylist call never
            // runs against null.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                z = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist currentPlaylist = Radio5680_PlaylistManager.getCurrentPlaylist();
            // With no playlist from the manager nothing changes here.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // The sync runs before the list is redrawn, so the rows show the current index and
                // player state copied from the service.
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.updateListAdapter(this.activity.getListView());
                // Saving republishes this playlist to the manager and starts a SAVE.
                this.activity.savePlaylist();
                if (z) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.prepare();
                }
                this.activity.updateNowPlaying();
                // A paused player gets its time display blinking again once the new list is in
                // place.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    this.activity.stopProgressTicker();
                }
            }
        } else if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so one is built from resources. The spinner is
            // shown while the manager works.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                z = false;
            }
            RepeatMode repeatMode2 = RepeatMode.OFF;
            PlaylistMode playlistMode2 = activity.getPlaylistMode();
            Playlist currentPlaylist2 = Radio5680_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                activity.playlist = currentPlaylist2;
                activity.playlist.setRepeatMode(repeatMode2);
                activity.playlist.setPlaylistMode(playlistMode2);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
                if (z) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }
            }
            // The spinner is hidden whether or not the manager returned a playlist.
            activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app167669.Radio5680.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // valueOf throws for a status name PlaylistStatus does not define.
                switch (PlaylistStatus.valueOf(stringExtra)) {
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
