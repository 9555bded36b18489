/*
 * Turns audio service broadcasts into updates of a Radio19139 screen. Player state changes switch
 * the play/pause buttons, the blinking time display, the seek bar and the title. Position
 * broadcasts move the seek bar and the elapsed time, and now-playing text and error broadcasts
 * replace the title. Every broadcast is dropped unless the activity's playlist is the one loaded
 * in the service, so a screen showing another playlist is never updated. The receiver writes the
 * activity's package-visible widget fields directly and uses its static showPlayState and showTime
 * helpers for the private widgets.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio19139$AudioServiceReceiver extends BroadcastReceiver {
	final Radio19139 activity;

	public Radio19139$AudioServiceReceiver(Radio19139 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlaylistActive needs both audioService and playlist to be set, so nothing is handled
		// while either is null.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra(
					"com.mivorio.dev130378.app167669.extra.STATE");
				int tmpPlayerType = intent.getIntExtra(
					"com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not the name of a PlayerState
				// constant.
				switch (PlayerState.valueOf(stateName)) {
				case Preparing:
					// Tell the user we're preparing to play this file.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Radio19139.showPlayState(activity, true);

					if (activity.progressHelper != null &&
							activity.timeCurrentView != null) {
						activity.progressHelper.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio19139.showTime(activity, "0:00");
					break;

				case Stopped:
					// Update our GUI to reflect that we're stopped now.
					if (activity.seekBar == null) {
						// onStop clears the cached seek bar, so it is looked up again here before
						// it is reset.
						activity.seekBar = (SeekBar)activity
							.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio19139.showTime(activity, "0:00");
					Radio19139.showPlayState(activity, false);
					if (activity.progressHelper != null &&
							activity.timeCurrentView != null) {
						activity.progressHelper.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null) {
						// A title other than the no_track string is cleared on stop, so a stopped
						// player leaves either an empty title or the no_track text.
						if (!activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					}
					break;

				case Paused:
					Radio19139.showPlayState(activity, false);
					if (activity.progressHelper != null) {
						activity.progressHelper.startBlinking();
					}
					break;

				case Playing:
					// Update our GUI to reflect that the player is playing.
					activity.refreshNowPlaying();
					Radio19139.showPlayState(activity, true);

					if (activity.progressHelper != null &&
							activity.timeCurrentView != null) {
						activity.progressHelper.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				default:
					break;
				}
				// The adapter is refreshed after every state change so the list rows redraw for
				// the new state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// The elapsed time is shown even when there is no seek bar, and a missing
				// SEEK_POSITION extra counts as 0.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
						"com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio19139.showTime(activity, TimeFormat.format(position));
				} else {
					int position = intent.getIntExtra(
						"com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					Radio19139.showTime(activity, TimeFormat.format(position));
				}
			} else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// Show what's playing.
				String nowPlaying = intent.getStringExtra(
					"com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to no_track. Non-empty text is blanked while
				// the service is stopped and the title is not already no_track, which matches the
				// Stopped case above.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlayerState state = activity.audioService.getState();
						if (state == PlayerState.Stopped) {
							if (activity.statusText != null
									&& !activity.statusText.equals(
										activity.getString(R.string.no_track))) {
								nowPlaying = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
				// An error replaces the title only when the ERROR_MESSAGE extra is present.
				String msg = intent.getStringExtra(
					"com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
