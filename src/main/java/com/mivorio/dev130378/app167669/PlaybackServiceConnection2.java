/*
 * Connects the activity to the playback service and reconciles the activity's playlist with the
 * playlist the service holds. onServiceConnected stores the service, marks the activity connected
 * and refreshes the playback UI before it compares playlists. onServiceDisconnected only clears
 * the connected flag.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    
    final Radio5679 activity;
    
    PlaybackServiceConnection2(Radio5679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = (AudioService)(((ServiceBinder)binder).getService());
        this.activity.connected = true;
        this.activity.refreshPlaybackUi();
        // paused is 1 only when a service is present, the activity is playing its playlist and the
        // player state is Paused; position updates are then stopped.
        int paused = this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused ? 1 : 0;
        if(paused != 0) {
            Radio5679.stopPositionUpdates(this.activity);
        }
        // Without a playlist or a service, both the playlist sync and the needsSync step below are
        // skipped.
        if(this.activity.playlist == null || this.activity.audioService == null) {
            return;
        }
        Playlist servicePlaylist = this.activity.audioService.getPlaylist();
        // A non-empty service playlist is adopted only if it is the same playlist, so the activity
        // and its adapter then share the service's object; a different non-empty playlist is left
        // as is.
        if(servicePlaylist != null && servicePlaylist.size() != 0) {
            if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.prepare();
                this.activity.audioService.setPlaybackMode(Radio5679.usesAudioCache());
                Radio5679.usesAudioCache();
                PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
        }
        else {
            // A null or empty service playlist is replaced by the activity's, which is then
            // prepared.
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.prepare();
            this.activity.audioService.setPlaybackMode(Radio5679.usesAudioCache());
        }
        Radio5679.usesAudioCache();
        // needsSync is cleared only after playFirstTrack, so a pending start waits for a
        // connection that gets this far.
        if(this.activity.needsSync) {
            Radio5679.playFirstTrack(this.activity);
            Radio5679.clearNeedsSync(this.activity);
        }
    }
    
    @Override
	public final void onServiceDisconnected(ComponentName name) {
        this.activity.connected = false;
    }
    
}
