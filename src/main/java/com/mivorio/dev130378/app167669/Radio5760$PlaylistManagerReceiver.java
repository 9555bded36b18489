/*
 * Handles results from the playlist manager service. A loaded or expanded playlist replaces the
 * activity's playlist, is synced into the audio service and redrawn, and a missing saved playlist
 * triggers an expansion. The new playlist is read from the manager's static current-playlist slot
 * rather than from the intent, so that slot must hold the result when the broadcast arrives. The
 * refresh spinner is hidden once expansion finishes, whether it succeeded or failed with
 * ERROR_EXPANDING.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5760$PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio5760 activity;
		
		public Radio5760$PlaylistManagerReceiver(Radio5760 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the activity's playlist is replaced: the service should take the
				// new list only if it had no playlist or held the old copy of this one. A true
				// value also means audioService is non-null, which the calls under isCurrent rely
				// on.
				final boolean isCurrent = 
						activity.audioService!=null
						&&(activity.audioService.getPlaylist()==null
						||activity.audioService.getPlaylist().isSameAs(activity.playlist));

				// Repeat mode is reset to OFF on every load, while the shuffle mode comes from
				// preferences through getPlaylistMode.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Radio5760_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist!=null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					// A loaded list is written back at once; the expanded branch does not do this,
					// as the expand request already carries SAVE_AFTER_EXPANDING.
					activity.savePlaylist();
					if (isCurrent) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
					activity.refreshNowPlaying();
					// A service paused on this playlist gets the blinking time display back, as a
					// Paused state broadcast would give it.
					if (activity.audioService!=null&&activity.isPlayingPlaylist()&&activity.audioService.getState()==PlayerState.Paused) {
						activity.startTimeBlink();
					}
				}
				
			} else if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// expand
				activity.expandPlaylist();
			} else if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same replacement steps as the loaded case, without saving and without the
				// paused-blink check.
				final boolean isCurrent = 
						activity.audioService!=null
						&&(activity.audioService.getPlaylist()==null
						||activity.audioService.getPlaylist().isSameAs(activity.playlist));
				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode playlistMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Radio5760_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist!=null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					activity.syncPlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					if (isCurrent) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.prepare();
					}
				}
				// Runs even when no playlist came back, so the spinner does not stay up after
				// expansion ends.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev130378.app167669.Radio5760.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
				if (status!=null) {
					// valueOf throws IllegalArgumentException for a status name that
					// PlaylistStatus lacks.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch(playlistStatus) {
					// Only an expansion error stops the spinner; other statuses are ignored here.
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
