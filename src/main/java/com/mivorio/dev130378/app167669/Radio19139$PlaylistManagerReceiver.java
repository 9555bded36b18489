/*
 * Reacts to the playlist manager's broadcasts for a Radio19139 screen. On a load or expand result
 * it takes the manager's current playlist, forces repeat off and applies the stored shuffle mode.
 * It then hands the playlist to the audio service through syncServicePlaylist and rebinds the
 * list. It also re-prepares the service on it when the service held no playlist or this same one.
 * A failed load triggers an expand, and the expand's own result or an ERROR_EXPANDING status hides
 * the refresh spinner.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19139$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio19139 activity;

	public Radio19139$PlaylistManagerReceiver(Radio19139 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			boolean updateService = true;
			// By precedence this reads service == null || (service has a playlist && it differs).
			// So updateService stays true only when a service exists and holds no playlist or the
			// same one. The check uses activity.playlist before it is replaced below.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio19139_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio19139.syncServicePlaylist(activity, activity.playlist);
				Radio19139.refreshListView(activity, activity.getListView());

				// Only the loaded branch saves; expandPlaylist already asks the manager to save
				// after expanding.
				activity.savePlaylist();

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}

				activity.refreshNowPlaying();

				if (activity.audioService != null) {
					if (activity.isPlaylistActive()) {
						// A paused player gets the blinking time display back, as the Paused state
						// broadcast would give it.
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.progressHelper != null) {
								activity.progressHelper.startBlinking();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean updateService = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio19139_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio19139.syncServicePlaylist(activity, activity.playlist);
				Radio19139.refreshListView(activity, activity.getListView());

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
			}

			// The spinner is hidden even when the manager supplied no playlist.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.mivorio.dev130378.app167669.Radio19139.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String error = intent.getStringExtra(
					"com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
			if (error != null) {
				// valueOf throws on a STATUS value that is not a PlaylistStatus name, and only
				// ERROR_EXPANDING changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(error);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
