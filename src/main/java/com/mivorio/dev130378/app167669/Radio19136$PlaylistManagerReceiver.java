/*
 * Reacts to the playlist manager's broadcasts for the Radio19136 screen. LOADED and EXPANDED both
 * take the manager's static current playlist, give it the screen's playlist mode with repeat off,
 * store it in radio.playlist, sync it to the audio service and refresh the list. LOADED also saves
 * the playlist and refreshes the now-playing display. NOT_LOADED starts an expansion, which ends
 * in a later EXPANDED or ERROR broadcast. SAVED is ignored, and an ERROR with the ERROR_EXPANDING
 * status stops the refresh indicator.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19136$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio19136 radio;

    public Radio19136$PlaylistManagerReceiver(final Radio19136 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

            // Computed before radio.playlist is replaced, because isSamePlaylist must compare
            // against the playlist the screen showed before. It is true when the service exists
            // and either has no playlist or holds that earlier one.
            final boolean bPlaying = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));

            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode playlistMode = radio.getPlaylistMode();

            // The manager passes its result through this static field rather than the intent. When
            // it is null, the screen keeps its old playlist and nothing else in this branch runs.
            Playlist aPlaylist = Radio19136_PlaylistManager.getCurrentPlaylist();
            if (aPlaylist != null) {

                radio.playlist = aPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist carries the service's current track index and player state
                // over to the new playlist before the list is redrawn from it.
                radio.syncServicePlaylist(radio.playlist);

                radio.updateList(radio.getListView());
                // Saving republishes the same playlist through the manager's static field and asks
                // the manager to write it to its JSON file.
                radio.savePlaylist();

                if (bPlaying) {
                    radio.audioService.setPlaylist(radio.playlist);

                    radio.audioService.prepare();
                }

                radio.updateNowPlaying();

                // A freshly loaded list would otherwise give no paused cue, so blinking is
                // restarted when the service is paused on this playlist.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
                    if (radio.metadataPoller != null) {
                        radio.metadataPoller.startBlinking();
                    }
                }
            }

        } else if ("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was usable, so the track arrays are expanded instead; the outcome
            // comes back as PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

            // Same snapshot as in the LOADED branch, again taken before radio.playlist is
            // replaced.
            final boolean bPlaying = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)));

            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode playlistMode = radio.getPlaylistMode();


            Playlist aPlaylist = Radio19136_PlaylistManager.getCurrentPlaylist();
            if (aPlaylist != null) {

                radio.playlist = aPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);

                radio.updateList(radio.getListView());

                if (bPlaying) {

                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.prepare();
                }
            }

            // Runs whether or not a playlist came back, so the refresh spinner started by
            // expandPlaylist always stops on this broadcast.
            radio.hideRefreshing();
        } else if ("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.Radio19136.PlaylistManager.broadcast.ERROR".equals(action)) {

            final String statusName = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // The STATUS extra must name a PlaylistStatus constant exactly. Only
                // ERROR_EXPANDING has a visible effect, ending the refresh spinner.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshing();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
