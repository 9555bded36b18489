/*
 * Receives the audio service for Radio19137 and lines up its playlist with the activity's. It
 * stores the service, refreshes the now-playing display, and starts the time blink when this
 * playlist is paused. An empty service is loaded with the activity's playlist, while a differing
 * one replaces the activity's playlist and the adapter's data. A pending sync then plays the first
 * track and clears the request.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection {
	final Radio19137 activity;

	PlaylistServiceConnection2(Radio19137 activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		activity.serviceBound = true;
		Radio19137.isRadioMode();
		activity.updateNowPlaying();
		if (activity.audioService != null && activity.isPlayingPlaylist()
				&& activity.audioService.getState() == PlayerState.Paused) {
			Radio19137.startTimeBlink(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// When the service holds no items, the activity's playlist is handed over and
			// prepared, with the playback mode taken from isCachingEnabled.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.prepare();
				activity.audioService
						.setPlaybackMode(Radio19137.isCachingEnabled());
			} else if (!activity.playlist.isSamePlaylist(playlist)) {
				activity.playlist = playlist;
				activity.audioService.prepare();
				activity.audioService
						.setPlaybackMode(Radio19137.isCachingEnabled());
				Radio19137.isCachingEnabled();
				PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			Radio19137.isCachingEnabled();

			// Checked only after reconciliation, so the first track comes from the playlist the
			// service now holds.
			if (activity.pendingSync) {
				Radio19137.playFirstTrack(activity);
				Radio19137.clearPendingSync(activity);
			}
		}

	}

	public void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
