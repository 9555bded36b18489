/*
 * Binding callback for the Radio6567 audio service. On connect it stores the service, calls
 * updateNowPlaying and, when the service is paused on this playlist, pauseTimeDisplay. It then
 * syncs playlists: an empty service receives this screen's playlist, while an equal one replaces
 * the screen's and the adapter's copy. Finally, a pending needsServiceSync starts track 0.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
   final Radio6567 activity;

   PlayerServiceConnection(Radio6567 activity) {
      this.activity = activity;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      this.activity.updateNowPlaying();
      // If the service is paused on this screen's playlist, the time display blinks.
      if(this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlayerState.Paused) {
         this.activity.pauseTimeDisplay();
      }

      syncPlaylist: {
         if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A null or zero-size service playlist counts as empty.
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
               // The service has nothing loaded yet: hand it this screen's playlist.
               this.activity.audioService.setPlaylist(this.activity.playlist);
               // In both sync branches, prepare and setPlaybackMode follow the playlist handoff.
               this.activity.audioService.prepare();
               AudioService service = this.activity.audioService;
               service.setPlaybackMode(Radio6567.usesAudioCache());
               break syncPlaylist;
            }

            // For the same playlist, the activity and its adapter switch to the service's
            // instance, so all three share one object. A different non-empty playlist is left
            // untouched and not prepared.
            if(this.activity.playlist.isSamePlaylist(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.prepare();
               AudioService service = this.activity.audioService;
               service.setPlaybackMode(Radio6567.usesAudioCache());
               Radio6567.usesAudioCache();
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
            break syncPlaylist;
         }

         // With no playlist or no service the method returns here, so needsServiceSync stays set
         // until a later connect.
         return;
      }

      Radio6567.usesAudioCache();
      // The flag is cleared after playTrack(0), so one request plays once.
      if(this.activity.needsServiceSync) {
         this.activity.playTrack(0);
         this.activity.needsServiceSync = false;
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.activity.serviceBound = false;
   }
}
