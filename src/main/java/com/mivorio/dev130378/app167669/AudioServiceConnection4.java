/*
 * Connects the Radio6565 screen to the playback service and reconciles the two playlists. On
 * connect it stores the service, sets serviceBound and refreshes now-playing state. If the service
 * has no playlist, the screen's playlist is handed over and prepared. If the service already holds
 * a playlist that matches the screen's, the screen adopts the service's instance and the list
 * adapter is pointed at it. When pendingRefresh is set, the first track starts and the flag is
 * cleared. Disconnect only clears serviceBound.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
  final Radio6565 radio;

  AudioServiceConnection4(Radio6565 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    // The binder must be a ServiceBinder, or this cast throws ClassCastException before any state
    // is set.
    radio.audioService = (AudioService)((ServiceBinder)service).getService();
    radio.serviceBound = true;
    Radio6565 boundRadio = radio;
    radio.updateNowPlaying();
    // Blinking starts only when the service is paused on this screen's own playlist.
    if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
      radio.lifecycleHelper.startBlinking();
    }
    if (radio.playlist != null && radio.audioService != null)
    {
      Playlist servicePlaylist = radio.audioService.getPlaylist();
      if (servicePlaylist != null && servicePlaylist.size() != 0) {
        // When the service holds a different playlist, it is left untouched and only the
        // pendingRefresh check below runs.
        if (radio.playlist.matches(servicePlaylist)) {
          radio.playlist = servicePlaylist;
          radio.audioService.prepare();
          AudioService audioService = radio.audioService;
          Radio6565 optionsOwner = radio;
          audioService.setPlaybackMode(Radio6565.usesAudioCache());
          Radio6565 refreshOwner = radio;
          Radio6565.usesAudioCache();
          PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
          if (playlistAdapter != null) {
            playlistAdapter.setPlaylist(servicePlaylist);
          }
        }
      } else {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.prepare();
        AudioService audioService = radio.audioService;
        Radio6565 optionsOwner = radio;
        audioService.setPlaybackMode(Radio6565.usesAudioCache());
      }
      Radio6565 syncOwner = radio;
      Radio6565.usesAudioCache();
      // Track 0 starts once the service has a playlist, which covers a play request made before
      // binding completed.
      if (radio.pendingRefresh)
      {
        radio.playTrack(0);
        radio.pendingRefresh = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceBound = false;
  }
}
