package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the audio service binding and matches the activity's playlist against the one the service
 * already has.
 */
final class LegacyPlayerConnection implements ServiceConnection {

    final Radio6564 radio;

    LegacyPlayerConnection(Radio6564 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        Radio6564.refreshControls();
        radio.updateNowPlaying();

        // Position updates are restarted only for a paused player while the playlist is active.
        if (radio.audioService != null && radio.isPlaylistActive()) {
            final PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused) {
                Radio6564.startPositionUpdates(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            // Check to see if service has a different playlist already
            final Playlist newList = radio.audioService.getPlaylist();

            // A missing or empty service playlist is replaced by the activity's. A service
            // playlist from the same source instead replaces the activity's playlist and the
            // adapter's. A playlist from another source is left untouched on both sides.
            if (newList == null || newList.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.reloadPlaylist();
                radio.audioService.setCurrentPlayback(Radio6564.getCurrentPlayback());
            } else if (radio.playlist.hasSameSource(newList)) {
                radio.playlist = newList;
                radio.audioService.reloadPlaylist();
                radio.audioService.setCurrentPlayback(Radio6564.getCurrentPlayback());
                Radio6564.getCurrentPlayback();
                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(newList);
                }
            }
            Radio6564.getCurrentPlayback();

            // needsListRefresh is acted on only when both a playlist and the service exist.
            if (radio.needsListRefresh) {
                Radio6564.refreshListView(radio);

                Radio6564.expandPlaylist(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.serviceBound = false;
    }
}
