/*
 * On connect, stores the playback service, marks it bound and refreshes the now-playing display.
 * It starts blinking the controls when playback is paused while the playlist is active, then
 * reconciles playlists with the service. Disconnect only clears serviceBound.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyPlayerConnection implements ServiceConnection {

    final Radio6564 radio;

    LegacyPlayerConnection(Radio6564 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        radio.updateNowPlaying();

        if (radio.audioService != null && radio.isPlaylistActive()) {
            final PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused) {
                radio.controlsFader.startBlinking();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            // Check to see if service has a different playlist already
            final Playlist newList = radio.audioService.getPlaylist();

            // An empty or missing service playlist receives this activity's playlist, is prepared
            // and gets the cache-based playback mode.
            if (newList == null || newList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio6564.usesAudioCache());
            } else if (radio.playlist.isSamePlaylist(newList)) {
                // For the same playlist, radio.playlist and the adapter both switch to the
                // service's instance; a different non-empty playlist is left untouched.
                radio.playlist = newList;
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio6564.usesAudioCache());
                Radio6564.usesAudioCache();
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newList);
                }
            }
            Radio6564.usesAudioCache();

            // needsListRefresh is cleared after one refresh, so later connects skip updateListView
            // and expandPlaylist until it is set again.
            if (radio.needsListRefresh) {
                radio.updateListView(radio.getListView());

                radio.expandPlaylist();
                radio.needsListRefresh = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
