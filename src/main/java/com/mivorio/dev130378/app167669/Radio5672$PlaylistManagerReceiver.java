/*
 * Installs playlists produced by Radio5672_PlaylistManager into the owning activity. For a loaded
 * or expanded broadcast it takes the manager's static current playlist, forces repeat OFF, keeps
 * the saved playlist mode, pushes the playlist to the service and binds it to the list. A
 * not-loaded broadcast starts an expansion, whose completion comes back later as the expanded
 * broadcast. An expansion error only hides the refresh progress.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio5672$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Radio5672 owner;
	
	public Radio5672$PlaylistManagerReceiver(Radio5672 owner)
	{
		super();
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if ("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Evaluated before owner.playlist is replaced. It is true when the service has no
			// playlist or holds the same playlist as the old one; only then is the service
			// switched to the new object and prepared.
			boolean currentTrack = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = owner.getPlaylistMode();
			Playlist loadedPlaylist = Radio5672_PlaylistManager.getCurrentPlaylist();
			
			// Copy the repeat and playlist mode to the new playlist.
			if (loadedPlaylist != null)
			{
				owner.playlist = loadedPlaylist;
				owner.playlist.setRepeatMode(repeatMode);
				owner.playlist.setPlaylistMode(playlistMode);
				owner.syncServicePlaylist(owner.playlist);
				owner.bindListAdapter(owner.getListView());
				// Only the loaded path writes the file back here. The expand request built by
				// expandPlaylist already carries SAVE_AFTER_EXPANDING.
				owner.savePlaylistFile();
				if (currentTrack)
				{
					owner.audioService.setPlaylist(owner.playlist);
					owner.audioService.prepare();
				}
				owner.refreshNowPlaying();
				// A paused service playing this playlist gets its blinking clock back after the
				// refresh.
				if (owner.audioService != null && owner.isServicePlayingPlaylist()
						&& owner.audioService.getState() == PlayerState.Paused)
				{
					if (owner.tickerHelper != null)
						owner.tickerHelper.startBlinking();
				}
			}
		}
		else if ("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Doesn't exist yet, expand it.
			owner.expandPlaylist();
		}
		else if ("com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean currentTrack = owner.audioService != null && (owner.audioService.getPlaylist() == null || owner.audioService.getPlaylist().isSamePlaylist(owner.playlist));
			
			Radio5672 activity = owner;

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio5672_PlaylistManager.getCurrentPlaylist();

			if (loadedPlaylist != null)
			{
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				if (currentTrack)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.prepare();
				}
			}
			// Hides the progress that expandPlaylist showed, whether or not a playlist came back.
			activity.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev130378.app167669.Radio5672.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// STATUS holds a PlaylistStatus constant name. An unknown name ends handling; of the
			// known values only ERROR_EXPANDING acts, by hiding the refresh progress.
			String statusValue = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");

			if (statusValue != null)
			{
				PlaylistStatus status;
				
				try
				{
					status = PlaylistStatus.valueOf(statusValue);
				}
				catch (IllegalArgumentException e)
				{
					return;
				}
				
				switch (status)
				{
					case ERROR_EXPANDING:
						owner.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
