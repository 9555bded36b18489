package com.mivorio.dev130378.app167669;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection2 implements ServiceConnection {
	final Radio19137 activity;

	PlaylistServiceConnection2(Radio19137 activity) {
		this.activity = activity;
	}

	/**
	 * Stores the bound service, then brings the service playlist and the activity playlist into
	 * line.
	 */
	public void onServiceConnected(ComponentName className, IBinder service) {
		activity.audioService = (AudioService) ((ServiceBinder) service)
				.getService();
		activity.serviceBound = true;
		Radio19137.refreshServiceState();
		activity.updatePlayerControls();
		// A paused player on this playlist is resumed as soon as the connection arrives.
		if (activity.audioService != null && activity.isPlayingPlaylist()
				&& activity.audioService.getState() == PlayerState.Paused) {
			Radio19137.resumeFromPause(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			Playlist playlist = activity.audioService.getPlaylist();
			// A missing or empty service playlist is seeded with the activity's own, loaded, and
			// positioned at the current index.
			if (playlist == null || playlist.size() == 0) {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.load();
				activity.audioService
						.setCurrentIndex(Radio19137.getCurrentIndex());
			} else if (activity.playlist.differsFrom(playlist)) {
				// When the two differ, the service's playlist wins. The activity and its adapter
				// switch to it.
				activity.playlist = playlist;
				activity.audioService.load();
				activity.audioService
						.setCurrentIndex(Radio19137.getCurrentIndex());
				Radio19137.getCurrentIndex();
				PlaylistAdapter adapter = (PlaylistAdapter) activity
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			Radio19137.getCurrentIndex();

			// A sync requested before the service was bound runs now and is then finished.
			if (activity.pendingSync) {
				Radio19137.runPendingSync(activity);
				Radio19137.finishPendingSync(activity);
			}
		}

	}

	/**
	 * Only the bound flag is cleared. audioService keeps its last reference.
	 */
	public void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}
}
