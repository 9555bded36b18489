/*
 * Connects Radio5674 to its AudioService and reconciles playlists. On connect it stores the
 * service, sets serviceConnected and refreshes the playback UI. When the service is paused on this
 * playlist, it starts the time blink. An empty or missing service playlist receives the activity's
 * playlist. A matching one replaces the activity's copy and is set on the adapter. A pending
 * needsRefresh then plays track 0 once. Disconnect clears only serviceConnected.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection3 implements ServiceConnection {
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        // Blinking starts only when the service is paused on this activity's own playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
           && radio.audioService.getState() == PlayerState.Paused)
            radio.startTimeBlink();
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio5674.usesAudioCache());
            } else if (radio.playlist.isSamePlaylist(playlist)) {
                // The activity and its adapter adopt the service's instance, so all three share
                // one Playlist object.
                radio.playlist = playlist;
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio5674.usesAudioCache());
                Radio5674.usesAudioCache();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio5674.usesAudioCache();
            // This is reached even when the service holds a different non-empty playlist. The flag
            // is cleared afterwards, so track 0 starts once.
            if (radio.needsRefresh) {
                radio.playTrackAt(0);
                radio.needsRefresh = false;
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceConnected = false;
    }

    PlaylistServiceConnection3(Radio5674 radio) {
        this.radio = radio;
    }

    private final Radio5674 radio;
}
