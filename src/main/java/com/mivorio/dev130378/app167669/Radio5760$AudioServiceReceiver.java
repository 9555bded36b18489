/*
 * Turns broadcasts from the audio service into updates of the Radio5760 screen: play and pause
 * buttons, seek bar, elapsed-time text, time blinking and track title. The receiver is built with
 * the activity it drives, reads that activity's package-level fields and calls its helper methods
 * directly. A broadcast is ignored unless the activity's playlist is the one the service holds, so
 * a service busy with another playlist cannot overwrite this screen. The intent action picks the
 * branch, and each branch reads its own extra.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio5760$AudioServiceReceiver extends BroadcastReceiver {
	final Radio5760 activity;

	public Radio5760$AudioServiceReceiver(Radio5760 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();	
		// isPlayingPlaylist is false while the service is unbound or either playlist is null, so
		// broadcasts arriving before binding are dropped.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
				intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws NullPointerException when the STATE extra is absent and
				// IllegalArgumentException for a name PlayerState lacks, so senders must include a
				// valid state name.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
				// Preparing already shows the pause button and restarts the progress display at
				// zero, before the new track reports any position.
				case Preparing:
					if (activity.audioService!=null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar!=null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// The title is cleared only when it is not already the no-track placeholder,
					// so a stopped player keeps that placeholder text.
					if (activity.statusText!=null&&!activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					activity.refreshNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so rows can show the new state; the
				// cast requires the adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches show the same formatted time; only the seek bar update depends on
				// the bar having been looked up.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormat.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					String time = TimeFormat.format(position);
					activity.setTimeText(time);
				}
			} else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no-track string. Non-empty text is blanked
				// while the service is stopped and a title other than that placeholder shows, in
				// line with the Stopped case above.
				if (text==null||text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService!=null&&activity.audioService.getState()==PlayerState.Stopped
							&&activity.statusText!=null&&!activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
				// Without a message the current title stays as it is.
				if (errorMessage!=null)
					activity.setTrackTitle(errorMessage);
				
			}
		}
	}
}
