/*
 * Applies AudioService broadcasts to a Radio6565 screen. State changes switch the play/pause
 * buttons, reset the time display, start or stop blinking and redraw the list. Position updates
 * move the seek bar and time text, and text and error broadcasts replace the track title. Every
 * broadcast is dropped unless the service is playing the screen's own playlist, so playback of
 * another playlist leaves the screen untouched.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio6565_AudioServiceReceiver extends BroadcastReceiver {
	final Radio6565 radio;
	
	public Radio6565_AudioServiceReceiver(Radio6565 radio) {
		this.radio = radio;
	}

	/**
	 * Turns the STATE extra into a PlayerState. A missing or unknown name gives null, which
	 * onReceive ignores.
	 */
	private static PlayerState parseState(String stateName) {
		if(stateName == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(stateName);
		} catch(IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean fromPlaylist = radio.isServicePlayingPlaylist();
		if(!fromPlaylist) {
			return;
		}
		if("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
			String stateName = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
			intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
			PlayerState state = parseState(stateName);
			if(state == null) {
				return;
			}
			switch(state) {
			// Preparing shows the pause button and the service's now-playing text, stops any
			// blinking and resets progress to 0:00.
			case Preparing:
				if(radio.audioService != null) {
					radio.setTrackTitle(radio.audioService.getNowPlayingText());
				}
				radio.updatePlayPauseButtons(true);
				if(radio.lifecycleHelper != null) {
					if(radio.currentTimeView != null) {
						radio.lifecycleHelper.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				if(radio.seekBar != null) {
					radio.seekBar.setProgress(0);
				}
				radio.setTimeText("0:00");
				break;
			// Stopped resets progress, shows the play button and blanks the title, unless the
			// title already reads no_track.
			case Stopped:
				if(radio.seekBar == null ) {
					radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
				}
				if(radio.seekBar != null) {
					radio.seekBar.setProgress(0);
				}
				radio.setTimeText("0:00");
				radio.updatePlayPauseButtons(false);
				if(radio.lifecycleHelper != null) {
					if(radio.currentTimeView != null) {
						radio.lifecycleHelper.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
                if(radio.statusText != null &&
                        !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    radio.setTrackTitle("");
                }
				break;
			case Playing:
				radio.updateNowPlaying();
				radio.updatePlayPauseButtons(true);
				if(radio.lifecycleHelper != null) {
					if(radio.currentTimeView != null) {
						radio.lifecycleHelper.stopBlinking();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
				}
				break;
			// Paused shows the play button and starts blinking the time display.
			case Paused:
				radio.updatePlayPauseButtons(false);
				if(radio.lifecycleHelper != null) {
					radio.lifecycleHelper.startBlinking();
				}
				break;
			}
			// The list is redrawn after every recognised state so its rows reflect the new state.
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
			if(radio.seekBar != null) {
				int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(seekPosition);
				radio.setTimeText(TimeFormat.format(seekPosition));
			} else {
				int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
				radio.setTimeText(TimeFormat.format(seekPosition));
			}
		} else if("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String text = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
			// A missing or empty text becomes the no_track string.
			if (text == null || text.length()==0) {
				text = radio.getString(R.string.no_track);
			} else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped) {
                if(radio.statusText != null &&
                        !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    text = "";
                }
            }
            radio.setTrackTitle(text);
		} else if("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
		} else if("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
			// A null error message leaves the title unchanged.
			String reason = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
			if (reason != null) {
				radio.setTrackTitle(reason);
			}
		}
	}
	
}
