/*
 * Handles the audio service binding for Radio19136. On connect it stores the service, refreshes
 * the now-playing display and starts the time blink if this playlist is paused. It then reconciles
 * playlists: an empty service receives the activity's playlist, while a service holding a
 * different playlist has that playlist adopted by the activity and its list adapter. A pending
 * sync then starts playback at the first track.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
	final Radio19136 activity;

	PlaylistServiceConnection(Radio19136 activity) {
		this.activity = activity;
	}

	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		activity.serviceBound = true;
		activity.updateNowPlaying();
		// A paused player on this playlist makes the time blink as soon as the connection arrives.
		if (activity.audioService != null && activity.isPlayingThisPlaylist()
				&& activity.audioService.getState() == PlayerState.Paused) {
			// Blinking depends on serviceBound and audioService already being set above.
			activity.metadataPoller.startBlinking();
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// A null or empty service playlist means nothing is loaded, so the activity's own
			// playlist is pushed in and prepared.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.prepare();
				activity.audioService
						.setPlaybackMode(Radio19136.usesAudioCache());
			} else if (!activity.playlist.isSamePlaylist(playlist)) {
				activity.playlist = playlist;
				activity.audioService.prepare();
				activity.audioService
						.setPlaybackMode(Radio19136.usesAudioCache());
				Radio19136.usesAudioCache();
				PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					// The adapter may not be attached yet, so it is updated only when present.
					adapter.setPlaylist(playlist);
				}
			}

			Radio19136.usesAudioCache();

			// Runs after reconciliation so that track 0 refers to whichever playlist ended up on
			// the service; clearing the flag afterwards stops a reconnect from replaying it.
			if (activity.syncPending) {
				activity.playTrack(0);
				activity.syncPending = false;
			}
		}

	}

	public void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
