package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19139's AudioService connection: keeps the service, refreshes the controls, and hands the
 * service this screen's playlist or adopts the service's copy of it.
 */
final class Radio19139_AudioServiceConnection implements ServiceConnection {
	final Radio19139 radio;

	Radio19139_AudioServiceConnection(Radio19139 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.bindRequested = true;
		radio.refreshNowPlaying();
		// The time blinks while the service is paused on this playlist.
		if (radio.audioService != null && radio.isPlaylistActive()
				&& radio.audioService.getState() == PlayerState.Paused) {
			radio.progressHelper.startBlinking();
		}
		if (radio.playlist != null && radio.audioService != null) {
			Playlist current = radio.audioService.getPlaylist();
			// A service with no playlist, or an empty one, gets ours; one holding the same
			// playlist is adopted, so both share one object. Any other is left alone.
			if (current == null || current.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.prepare();
				radio.audioService.setPlaybackMode(false);
			} else if (radio.playlist.isSamePlaylist(current)) {
				radio.playlist = current;
				radio.audioService.prepare();
				radio.audioService.setPlaybackMode(false);
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(current);
				}
			}
			if (radio.pendingSync) {
				radio.playTrack(0);
				radio.pendingSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; the service reference stays.
		radio.bindRequested = false;
	}
}
