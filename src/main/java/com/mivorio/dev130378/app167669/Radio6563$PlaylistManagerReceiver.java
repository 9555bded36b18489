/*
 * Reacts to the playlist manager's broadcasts for the owning Radio6563. A loaded or expanded
 * playlist replaces the activity's playlist, receives the default repeat mode and the saved
 * playlist mode, is synced with the audio service and is shown in the list. A loaded playlist is
 * also written back to its file. A not-loaded broadcast starts expansion from resources, whose
 * result comes back as PLAYLIST_EXPANDED. An ERROR with status ERROR_EXPANDING hides the refresh
 * spinner.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6563$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * The activity whose playlist and views are replaced, set once in the constructor.
     */
    final Radio6563 activity;

    public Radio6563$PlaylistManagerReceiver(Radio6563 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This flag stays true only when the service is bound and holds either no playlist or the
        // same one. Only then is the new playlist handed to the service and prepared, which also
        // keeps the later service calls from running on a null service.
        boolean syncTrackWithServicePlaying = true;
        String action = intent.getAction();
        if("com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                syncTrackWithServicePlaying = false;
            }

            RepeatMode repeatMode = Radio6563.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // A null playlist from the manager leaves the activity's current playlist and list
            // unchanged.
            Playlist loadedPlaylist = Radio6563_PlaylistManager.getPlaylist();
            if(loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio6563.syncWithService(activity, activity.playlist);
                Radio6563.refreshList(activity, activity.getListView());
                // Writes the playlist back to Radio6563_playlist.json with the modes just applied.
                activity.savePlaylist();
                if(syncTrackWithServicePlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                Radio6563.isSeekable();
                Radio6563.isStreaming();
                activity.updateNowPlaying();
                // If the service is paused on this playlist, the clock blinks just as it does
                // after a Paused broadcast.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                    Radio6563.startTimeBlink(activity);
                }

                Radio6563.usesAudioCache();
            }
        } else if("com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be used, so it is rebuilt from the resource arrays. The
            // answer comes back as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if("com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // This is the same rule as for a loaded playlist: the service gets the playlist only
            // when it holds none or the same one.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                syncTrackWithServicePlaying = false;
            }

            RepeatMode repeatMode = Radio6563.defaultRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Radio6563_PlaylistManager.getPlaylist();
            if(expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio6563.syncWithService(activity, activity.playlist);
                // Unlike the loaded branch, nothing is saved here, because expandPlaylist already
                // asks the manager to save after expanding.
                Radio6563.refreshList(activity, activity.getListView());
                if(syncTrackWithServicePlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepare();
                }

                Radio6563.usesAudioCache();
            }

            // This runs whether or not a playlist came back, and ends the spinner started by
            // expandPlaylist.
            activity.hideRefreshProgress();
        } else if(!"com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev130378.app167669.Radio6563.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches this point, because PLAYLIST_SAVED is excluded. A missing status
            // is ignored, and a status name that isn't a PlaylistStatus constant makes valueOf
            // throw.
            String statusName = intent.getStringExtra("com.mivorio.dev130378.app167669.PlaylistManager.extra.STATUS");
            if(statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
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
