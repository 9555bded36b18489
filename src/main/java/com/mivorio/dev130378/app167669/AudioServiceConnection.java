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
		this.radio.audioService = ((AudioService) ((ServiceBinder) paramIBinder)
				.getService());
		this.radio.serviceBound = true;
		Radio15607.access$3800();
		this.radio.updateNowPlaying();
		// Runs only when a service is bound, a playlist is playing and the service state is
		// Paused.
		if ((this.radio.audioService != null)
				&& (this.radio.isPlayingPlaylist()))
			if (this.radio.audioService.getState() == PlaybackState.Paused)
				Radio15607.access$6700(this.radio);
		// Without both a local playlist and a service, no playlist syncing happens.
		if ((this.radio.playlist == null) || (this.radio.audioService == null)) {
			return;
		}

		Playlist localPlaylist = this.radio.audioService.getPlaylist();
		// A non-empty service playlist replaces the local one only when they match. A non-matching
		// one is left untouched. An empty or missing one receives the local playlist.
		if ((localPlaylist != null) && (localPlaylist.size() != 0)) {
			if (this.radio.playlist.matches(localPlaylist)) {
				this.radio.playlist = localPlaylist;
				this.radio.audioService.refresh();
				this.radio.audioService.setTag(Radio15607.access$4600());
				Radio15607.access$4600();
				PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter) this.radio
						.getListAdapter();
				if (localPlaylistAdapter != null)
					localPlaylistAdapter.setPlaylist(localPlaylist);
			}
		}
		else
		{
			this.radio.audioService.setPlaylist(this.radio.playlist);
			this.radio.audioService.refresh();
			this.radio.audioService.setTag(Radio15607.access$4600());
		}

		Radio15607.access$4600();
		// Extra state syncing runs only when pendingStateSync is set.
		if (this.radio.pendingStateSync) {
			Radio15607.access$7300(this.radio);
			Radio15607.access$7400(this.radio);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName paramComponentName) {
		// Only the bound flag is cleared; audioService keeps its last reference.
		this.radio.serviceBound = false;
	}
}
