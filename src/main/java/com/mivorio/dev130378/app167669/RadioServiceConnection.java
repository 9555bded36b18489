/*
 * Handles binding to the AudioService for Radio5760. On connect it stores the service, marks it
 * bound, refreshes now-playing and restarts the time blink if the playlist is paused. It then
 * reconciles playlists: an empty service gets the radio's playlist, a matching one is adopted by
 * the radio and its adapter, and a pending needsSync starts track 0. Disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {

    final Radio5760 radio;

    RadioServiceConnection(Radio5760 radio5760) {
        this.radio = radio5760;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio5760 radio5760 = radio;
        radio.refreshNowPlaying();
        // Only the Paused state starts the blink; Playing, Stopped and Preparing leave the time
        // view as it is.
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            PlayerState playerstate = radio.audioService.getState();
            if (playerstate == PlayerState.Paused) {
                radio.startTimeBlink();
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // Example: a freshly started service with no playlist or size 0 receives
            // radio.playlist, is prepared, and gets its playback mode from usesAudioCache().
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                Radio5760 radio5760_1 = radio;
                radio.audioService.setPlaybackMode(Radio5760.usesAudioCache());
            } else {
                // When the playlists do not match, the service keeps its own list and nothing is
                // prepared here.
                if (radio.playlist.matches(playlist)) {
                    // The radio takes the service's Playlist instance, so both share one object,
                    // and the adapter is pointed at it too.
                    radio.playlist = playlist;
                    radio.audioService.prepare();
                    Radio5760 radio5760_2 = radio;
                    radio.audioService.setPlaybackMode(Radio5760.usesAudioCache());
                    Radio5760 radio5760_3 = radio;
                    Radio5760.usesAudioCache();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist);
                    }
                }
            }
            
            Radio5760 radio5760_4 = radio;
            Radio5760.usesAudioCache();
            // needsSync is cleared right after playTrack(0), so the start happens once per
            // request.
            if (radio.needsSync) {
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // audioService keeps its last reference after disconnect; serviceBound is the flag that
        // tells the link is gone.
        radio.serviceBound = false;
    }
}
