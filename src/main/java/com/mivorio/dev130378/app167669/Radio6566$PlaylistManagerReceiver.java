/*
 * Reacts to the playlist manager's broadcasts by putting the manager's current playlist into the
 * Radio6566 activity, syncing it to the audio service and refreshing the list. A loaded playlist
 * is also saved back. A failed load starts expansion from the resource arrays, and an expanded
 * playlist takes the same path as a loaded one before the refresh progress is hidden. An ERROR
 * broadcast with the ERROR_EXPANDING status only hides the refresh progress.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6566$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio6566 radio;

    public Radio6566$PlaylistManagerReceiver(Radio6566 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Must be computed before radio.playlist is replaced: the service's list counts as
            // this screen's when it has none, or when it matches the playlist shown before the
            // load.
            boolean ourPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The new playlist comes from the manager's static holder, not from the intent. A null
            // playlist leaves the screen unchanged.
            Playlist playlist = Radio6566_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                radio.playlist = playlist;
                // Repeat is reset to OFF, while the playlist mode comes from the stored preference
                // or its fallbacks.
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.updateCurrentPlaylist(radio.playlist);
                // update local proxy and adapter
                radio.updateAdapter(radio.getListView());
                radio.savePlaylistFile();
                if (ourPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.prepare();
                }
                radio.updateNowPlaying();

                // After the reload, a paused player of this playlist gets its time text blinking
                // again, as a Paused broadcast would do.
                if(radio.audioService != null && radio.isPlayingOurPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                    if(radio.controlsHider != null){
                        radio.controlsHider.startBlinking();
                    }
                }
            }
        } else if("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // fallback to resource
            radio.expandPlaylist();
        } else if("com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean ourPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist playlist = Radio6566_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.updateCurrentPlaylist(radio.playlist);
                radio.updateAdapter(radio.getListView());
                if(ourPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.prepare();
                }
            }
            // Runs even when no playlist was returned, so the refresh spinner is cleared on every
            // PLAYLIST_EXPANDED broadcast.
            radio.hideRefreshProgress();
        } else if(!"com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app167669.Radio6566.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches this branch, since PLAYLIST_SAVED is excluded and has
            // no effect. A status extra, when present, must name a PlaylistStatus constant.
            String stateString = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if(stateString != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(stateString);

                switch(status) {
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
