/*
 * Connects the Radio6566 screen to the playback service and reconciles playlists in the same order
 * as AudioServiceConnection4. An empty or missing service playlist is replaced by the screen's
 * own. A matching service playlist is adopted by the screen and pushed into the list adapter. A
 * set pendingSync flag then starts track 0 and is cleared.
 */
package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {
	final Radio6566 radio;

	AudioServiceConnectionAlt(final Radio6566 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.updateNowPlaying();
		if (radio.audioService != null && radio.isPlayingOurPlaylist()
				&& radio.audioService.getState() == PlayerState.Paused)
			radio.controlsHider.startBlinking();
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist playlist = radio.audioService.getPlaylist();
			// Here null and size 0 are treated alike, so an empty service playlist is overwritten
			// rather than matched.
			if (playlist == null || playlist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.prepare();
				radio.audioService.setPlaybackMode(
						Radio6566.usesAudioCache());
			}
			else if (radio.playlist.matches(playlist)) {
				radio.playlist = playlist;
				radio.audioService.prepare();
				radio.audioService.setPlaybackMode(
						Radio6566.usesAudioCache());
				Radio6566.usesAudioCache();
				final PlaylistAdapter adapter = (PlaylistAdapter) radio
						.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			Radio6566.usesAudioCache();
			// This runs for every branch above, so a pending sync fires even when the playlists
			// did not match.
			if (radio.pendingSync) {
				radio.playTrack(0);
				radio.pendingSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.serviceBound = false;
	}
}
