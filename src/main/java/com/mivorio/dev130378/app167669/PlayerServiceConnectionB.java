/*
 * Connects a Radio5671 to the audio service. On connect it stores the service, sets
 * serviceConnected, refreshes the playback UI, and starts the controls blinking when the service
 * is paused on this playlist. If the service already holds an equal non-empty playlist, the
 * activity and the adapter adopt that instance. If the service holds none, or holds an empty one,
 * it is given the activity's playlist. Either way the service is prepared and its mode is set from
 * supportsCaching(). A different non-empty playlist is left as is.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionB implements ServiceConnection {
  final Radio5671 radio;
  
  PlayerServiceConnectionB(Radio5671 radio) {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName className, IBinder service) {
    radio.audioService = (AudioService)((ServiceBinder)service).getService();
    radio.serviceConnected = true;
    Radio5671 owner = radio;
    Radio5671.showsElapsedTime();
    radio.updatePlaybackUi();
    if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
      radio.controlsHelper.startBlinking();
    }
    
    if (radio.playlist != null && radio.audioService != null) {
      Playlist current = radio.audioService.getPlaylist();
      if (current != null && current.size() != 0) {
        if (radio.playlist.isSamePlaylist(current)) {
          radio.playlist = current;
          radio.audioService.prepare();
          AudioService playerService = radio.audioService;
          owner = radio;
          playerService.setPlaybackMode(Radio5671.supportsCaching());
          owner = radio;
          Radio5671.supportsCaching();
          PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
          if (listAdapter != null) {
            listAdapter.setPlaylist(current);
          }
        }
      } else {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.prepare();
        AudioService playerService = radio.audioService;
        owner = radio;
        playerService.setPlaybackMode(Radio5671.supportsCaching());
      }
      
      owner = radio;
      Radio5671.supportsCaching();
      // restorePending plays track 0 once, after the reconciliation, and is cleared so another
      // connect does not repeat it.
      if (radio.restorePending) {
        radio.playTrack(0);
        radio.restorePending = false;
      }
    }
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName className) {
    radio.serviceConnected = false;
  }
}
