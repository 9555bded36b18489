package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    /**
     * On bind, stores the service and reconciles its playlist with this screen's.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.connected = true;
        Radio5673.syncState();
        radio.refreshPlayback();
        // A paused state is shown only when the service is on this screen's playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist()
           && radio.audioService.getState() == PlayerState.Paused)
            Radio5673.updatePlaybackUi(radio);
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by this one.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatState(Radio5673.getRepeatState());
            } else if (radio.playlist.isSamePlaylist(playlist)) {
                // Same playlist: the service's instance is adopted so screen, service and adapter
                // share one object.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatState(Radio5673.getRepeatState());
                Radio5673.getRepeatState();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio5673.getRepeatState();
            // A different service playlist is left untouched. A pending refresh runs only after
            // the playlist is settled.
            if (radio.needsRefresh) {
                Radio5673.resumeSync(radio);
                Radio5673.refreshRemotePlaylist(radio);
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.connected = false;
    }

    AudioServiceConnection2(Radio5673 radio) {
        this.radio = radio;
    }

    private final Radio5673 radio;
}
