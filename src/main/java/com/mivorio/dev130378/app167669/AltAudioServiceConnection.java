/*
 * Connects a Radio5683 screen to the audio service and reconciles their playlists once the link is
 * up. On connect it stores the service, refreshes the now-playing display and restarts the time
 * blink if an active playlist is paused. If the service has no playlist or an empty one, it takes
 * the screen's playlist. If the service's playlist matches by isSamePlaylist, the screen and its
 * adapter take the service's copy instead. A pending restore then starts track 0, and disconnect
 * only clears serviceBound.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltAudioServiceConnection implements ServiceConnection {
    private final Radio5683 radio;

    AltAudioServiceConnection(Radio5683 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        // This runs before any playlist is reconciled, so it sees the service's state as it was at
        // bind time.
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlaylistActive() &&
                radio.audioService.getState() == PlayerState.Paused) {
            radio.startTimeBlink();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist serviceList = radio.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio5683.usesAudioCache());
            } else if (radio.playlist.isSamePlaylist(serviceList)) {
                // The screen adopts the service's instance, so both work on one object from here
                // on.
                radio.playlist = serviceList;
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio5683.usesAudioCache());
                Radio5683.usesAudioCache();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }

            Radio5683.usesAudioCache();
            // pendingRestore is cleared only after playTrack(0) has run, and only when both a
            // screen playlist and the service exist.
            if (radio.pendingRestore) {
                radio.playTrack(0);
                radio.pendingRestore = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
