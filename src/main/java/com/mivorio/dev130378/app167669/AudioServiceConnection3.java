/*
 * Connects a Radio5680 screen to the audio service and reconciles their playlists. On connect it
 * stores the service, marks serviceConnected, refreshes the now-playing display and restarts the
 * progress ticker if an active playlist is paused. If the service has no playlist or an empty one,
 * it is given the screen's playlist. If the service's playlist matches by isSamePlaylist, the
 * screen and its adapter adopt the service's copy. A pending sync then plays track 0, and
 * disconnect only clears serviceConnected.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {
    private final Radio5680 radio;

    AudioServiceConnection3(Radio5680 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is a ServiceBinder; any other type throws.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        // The display is refreshed before the playlists are compared, so it shows the service's
        // state as it was found.
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingPlaylist() &&
                radio.audioService.getState() == PlayerState.Paused) {
            radio.startProgressTicker();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio5680.usesAudioCache());
            } else if (radio.playlist.isSamePlaylist(serviceList)) {
                // Sharing the service's instance keeps the screen, the adapter and the service on
                // one list.
                radio.playlist = serviceList;
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio5680.usesAudioCache());
                Radio5680.usesAudioCache();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            Radio5680.usesAudioCache();
            // needsSync is reset only after playTrack(0), and only when both a playlist and the
            // service are present.
            if (radio.needsSync) {
                radio.playTrack(0);
                radio.needsSync = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
