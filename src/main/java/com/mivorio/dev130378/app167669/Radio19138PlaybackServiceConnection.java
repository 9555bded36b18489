/*
 * Links radio to the bound AudioService and aligns the two playlists. On connect it stores the
 * service, marks it bound, refreshes now-playing and starts the progress indicator blinking if
 * this playlist is paused. An empty service playlist is given radio's playlist; a matching one
 * replaces radio's copy and the adapter's; a different non-empty one is left as is.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Referenced classes of package com.mivorio.dev130378.app167669:
//            Radio19138, ServiceBinder, AudioService, PlayerState, 
//            Playlist, PlaylistAdapter

final class Radio19138PlaybackServiceConnection
    implements ServiceConnection
{

    final Radio19138 radio;

    Radio19138PlaybackServiceConnection(Radio19138 radio1)
    {
        radio = radio1;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
            radio.progressIndicator.startBlinking();
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio19138.usesAudioCache());
            } else
            if (radio.playlist.matches(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.prepare();
                radio.audioService.setPlaybackMode(Radio19138.usesAudioCache());
                Radio19138.usesAudioCache();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio19138.usesAudioCache();
            // pendingSync is only checked when both playlist and service exist; then the cache
            // sync starts and the controls refresh.
            if (radio.pendingSync)
            {
                radio.startCacheSync();
                radio.updateControls();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag drops; radio.audioService keeps its old reference.
        radio.serviceBound = false;
    }
}
