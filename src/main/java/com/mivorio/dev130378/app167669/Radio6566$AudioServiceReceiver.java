/*
 * Updates the Radio6566 player screen from audio service broadcasts, and acts only while the
 * service's playlist matches the screen's playlist. The receiver keeps the activity given to its
 * constructor and works directly on that activity's package-visible seek bar, time text, status
 * text, blinking helper and list adapter. State changes swap the play and pause buttons, reset the
 * time and start or stop blinking. Position changes move the seek bar, text changes set the title,
 * and errors show their message as the title.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles audio service broadcasts.
 *
 * STATE_CHANGED
 * POSITION_CHANGED
 * NOW_PLAYING_TEXT_CHANGED
 * TRACK_CHANGED
 * ERROR
 *
 */
public class Radio6566$AudioServiceReceiver extends BroadcastReceiver {

    final Radio6566 radio;

    public Radio6566$AudioServiceReceiver(Radio6566 activity) {
        radio = activity;
    }

    @Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		// Broadcasts about any other playlist are dropped, so the buttons and title only follow
		// playback of this screen's list.
		if(radio.isPlayingOurPlaylist()) {
			if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
				// get state
				String stateStr = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
				// The extra must hold the exact name of a PlayerState constant, because
				// Enum.valueOf throws on a null or unknown name.
				PlayerState controlState = PlayerState.valueOf(stateStr);

				switch(controlState) {
					case Preparing:
						// reset track title and time
						if(radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						// show pause
						radio.updatePlayPauseVisibility(true);
						if(radio.controlsHider != null && radio.timeText != null){
							radio.controlsHider.stopBlinking();
							radio.timeText.setVisibility(View.VISIBLE);
						}

						if(radio.seekBar != null) radio.seekBar.setProgress(0);
						radio.setTimeText("0:00");
						break;
					case Stopped:
						// The activity's onStop sets seekBar to null, so the seek bar is looked up
						// again here before it is reset.
						if(radio.seekBar == null) {
							radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
						}
						if(radio.seekBar != null) radio.seekBar.setProgress(0);
						radio.setTimeText("0:00");
						radio.updatePlayPauseVisibility(false);
						if(radio.controlsHider != null && radio.timeText != null){
							radio.controlsHider.stopBlinking();
							radio.timeText.setVisibility(View.VISIBLE);
						}
						// A title that shows the no_track string is kept; any other title is
						// blanked when playback stops.
						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))){
							radio.setTrackTitle("");
						}
						break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayPauseVisibility(true);
						if(radio.controlsHider != null && radio.timeText != null){
							radio.controlsHider.stopBlinking();
							radio.timeText.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						radio.updatePlayPauseVisibility(false);

						// Only Paused makes the time text blink. Preparing, Stopped and Playing
						// each stop the blinking and make the time visible again.
						if(radio.controlsHider != null){
							radio.controlsHider.startBlinking();
						}
						break;
					default:
						break;
				}

				// update adapter icon
				BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
				if(radio.seekBar != null){
					int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormat.format(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.format(position));
				}
			} else if("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no_track string. Otherwise a stopped player
				// blanks the title, unless the no_track string is already shown.
				if(title == null || title.length() == 0){
					title = radio.getString(R.string.no_track);
				} else if(radio.audioService != null){
					PlayerState state = radio.audioService.getState();
					if(state == PlayerState.Stopped) {
						if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							title = "";
						}
					}
				}
				radio.setTrackTitle(title);
			} else if("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {

			} else if("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
				String statusMess = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
				if(statusMess != null){
					radio.setTrackTitle(statusMess);
				}
			}
		}
	}
}
