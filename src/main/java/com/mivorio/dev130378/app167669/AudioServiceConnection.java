/*
 * Connects the player screen to the audio service. On connect it stores the service, refreshes
 * now-playing, and reconciles the screen's playlist with the one the service already holds. It
 * then starts the first track if a start was pending. On disconnect it only clears the bound flag.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Radio15607 radio;

	AudioServiceConnection(Radio15607 param) {
		this.radio = param;
	}

	@Override
	public final void onServiceConnected(ComponentName paramComponentName,
			IBinder paramIBinder) {
		// The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException.
		this.radio.audioService = ((AudioService) ((ServiceBinder) paramIBinder)
				.getService());
		this.radio.serviceBound = true;
		this.radio.updateNowPlaying();
		// Shows the loading indicator when a playlist is playing but the service reports Paused.
		if ((this.radio.audioService != null)
				&& (this.radio.isPlayingPlaylist()))
			if (this.radio.audioService.getState() == PlayerState.Paused)
				this.radio.startLoadingIndicator();
		if ((this.radio.playlist == null) || (this.radio.audioService == null)) {
			return;
		}

		Playlist localPlaylist = this.radio.audioService.getPlaylist();
		// If the service holds a non-empty playlist that matches ours, the screen and its adapter
		// adopt the service's instance. A non-matching one is left untouched.
		if ((localPlaylist != null) && (localPlaylist.size() != 0)) {
			if (this.radio.playlist.matches(localPlaylist)) {
				this.radio.playlist = localPlaylist;
				this.radio.audioService.prepare();
				this.radio.audioService.setPlaybackMode(Radio15607.usesAudioCache());
				Radio15607.usesAudioCache();
				PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.radio
						.getListAdapter();
				if (localPlaylistAdapter != null)
					localPlaylistAdapter.setPlaylist(localPlaylist);
			}
		}
		else
		{
			// The service has no playlist or an empty one, so it is handed ours and prepared.
			this.radio.audioService.setPlaylist(this.radio.playlist);
			this.radio.audioService.prepare();
			this.radio.audioService.setPlaybackMode(Radio15607.usesAudioCache());
		}

		Radio15607.usesAudioCache();
		// A deferred start is carried out only now that the service exists, then cleared so it
		// runs once.
		if (this.radio.pendingStateSync) {
			this.radio.playTrackAt(0);
			this.radio.pendingStateSync = false;
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName paramComponentName) {
		this.radio.serviceBound = false;
	}
}
