package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio52925's AudioService connection. It keeps the service, brings the controls up to date,
 * blinks the time while the service is paused on this playlist, and hands the service this
 * playlist (or adopts the service's own copy of it). A pending autostart plays track 0.
 */
final class PlayerConnection implements ServiceConnection {
    final Radio52925 radio;

    PlayerConnection(Radio52925 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        radio.updateProgress();
        if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startTimeBlink();
        }

        if (radio.playlist != null) {
            Playlist current = radio.audioService.getPlaylist();
            // A non-empty service playlist is adopted when it is this one; a null or empty one is
            // replaced by ours. This screen plays no cached copies.
            if (current != null && current.size() != 0) {
                if (radio.playlist.isSamePlaylist(current)) {
                    radio.playlist = current;
                    radio.audioService.prepare();
                    radio.audioService.setPlaybackMode(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(current);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(false);
            }

            if (radio.needsRefresh) {
                radio.playTrack(0);
                radio.needsRefresh = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }
}
