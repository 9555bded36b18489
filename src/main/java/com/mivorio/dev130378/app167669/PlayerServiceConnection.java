package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
   final Radio6567 activity;

   PlayerServiceConnection(Radio6567 activity) {
      this.activity = activity;
   }

   /**
    * binder must be a ServiceBinder, or the cast throws.
    */
   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      Radio6567.refreshTrackState();
      this.activity.updateNowPlaying();
      // If the service is paused on this screen's playlist, the playback UI is resumed.
      if(this.activity.audioService != null && this.activity.isPlaylistPlaying() && this.activity.audioService.getState() == PlayerState.Paused) {
         Radio6567.resumePlaybackUi(this.activity);
      }

      syncPlaylist: {
         if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist == null || servicePlaylist.size() == 0) {
               // The service has nothing loaded yet: hand it this screen's playlist.
               this.activity.audioService.setPlaylist(this.activity.playlist);
               this.activity.audioService.reset();
               AudioService service = this.activity.audioService;
               service.setPendingKey(Radio6567.getPendingKey());
               break syncPlaylist;
            }

            // For the same source, this screen adopts the service's instance and points the
            // adapter at it, so both share one list. A different source is left untouched.
            if(this.activity.playlist.isSameSource(servicePlaylist)) {
               this.activity.playlist = servicePlaylist;
               this.activity.audioService.reset();
               AudioService service = this.activity.audioService;
               service.setPendingKey(Radio6567.getPendingKey());
               Radio6567.getPendingKey();
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(servicePlaylist);
               }
            }
            break syncPlaylist;
         }

         // With no playlist or no service, the needsServiceSync step is skipped.
         return;
      }

      Radio6567.getPendingKey();
      if(this.activity.needsServiceSync) {
         Radio6567.syncService(this.activity);
         Radio6567.refreshPlaybackUi(this.activity);
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the bound flag is cleared. audioService keeps its reference.
      this.activity.serviceBound = false;
   }
}
