/*
 * Service connection that binds the radio to the AudioService and brings the two playlists into
 * agreement. On connect it stores the service, updates the now-playing view, resumes a paused
 * playlist, and then either hands the radio's playlist to an empty service or adopts the service's
 * playlist when they differ. Any pending state is applied last.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

	final Radio15608 radio;

	PlaybackServiceConnection(Radio15608 r) {
		this.radio = r;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();

		// A paused service is resumed only when the radio reports it is playing a playlist.
		if (this.radio.audioService != null && this.radio.isPlayingPlaylist()) {
			if (this.radio.audioService.getState() == PlayerState.Paused) {
				this.radio.resumePlayback();
			}
		}

		// Without a local playlist the playlists are not synced, and pending state is not applied
		// either.
		if (this.radio.playlist == null || this.radio.audioService == null) {
			return;
		}

		Playlist servicePlaylist = this.radio.audioService.getPlaylist();

		// An empty or missing service playlist takes the radio's, and is prepared before the
		// playback mode is set.
		if (servicePlaylist == null || servicePlaylist.size() == 0) {

			this.radio.audioService.setPlaylist(this.radio.playlist);
			this.radio.audioService.prepare();
            this.radio.audioService.setPlaybackMode(Radio15608.usesAudioCache());

		} else if (!this.radio.playlist.isSamePlaylist(servicePlaylist)) {

			// A different playlist in the service wins; the radio and its adapter switch to it.
			this.radio.playlist = servicePlaylist;
			this.radio.audioService.prepare();
            this.radio.audioService.setPlaybackMode(Radio15608.usesAudioCache());
            Radio15608.usesAudioCache();
			PlaylistAdapter da = (PlaylistAdapter) this.radio.getListAdapter();
			if (da != null) {
				da.setPlaylist(servicePlaylist);
			}

		}

		Radio15608.usesAudioCache();

		// Pending state is applied before it is cleared, so the apply step still sees it.
		if (this.radio.pendingStateSync) {
			this.radio.applyPendingState();
			this.radio.clearPendingState();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.serviceBound = false;
	}

}
