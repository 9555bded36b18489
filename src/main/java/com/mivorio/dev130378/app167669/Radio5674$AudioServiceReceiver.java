/*
 * Turns playback service broadcasts into updates on the radio screen: track title, play and pause
 * buttons, seek bar, elapsed time and time blinking. Each broadcast is ignored unless the service
 * is playing the activity's own playlist, so events from another playlist never touch this screen.
 * After each state change the list adapter is refreshed so the row indicators follow the player.
 * The receiver works only through the activity's fields and helper methods, so the activity must
 * be passed in at construction.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio5674$AudioServiceReceiver extends BroadcastReceiver {

    final Radio5674 activity;

    public Radio5674$AudioServiceReceiver(Radio5674 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false while audioService is null, so broadcasts that arrive
        // before the service is bound are dropped here.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // The state extra holds an enum constant name, and each state chooses its own UI
                // changes. For example, Paused shows the play button and starts the elapsed time
                // blinking.
                switch (PlayerState.valueOf(stateText)) {
                    // Preparing shows the pause button and zeroes the bar and the time, so a new
                    // track starts at 0:00 before any position updates arrive.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        this.activity.resetProgress();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopTimeBlink();

                        // Clear the text unless it's "No track"
                        if (this.activity.statusText != null
                                && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Playing reads the title, position and button state back from the service
                    // through refreshPlaybackUi.
                    case Playing:
                        this.activity.refreshPlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopTimeBlink();
                        break;
                    // The time keeps blinking until Preparing, Stopped or Playing calls
                    // stopTimeBlink.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startTimeBlink();
                        break;
                    default:
                        break;
                }

                // Refresh the list so its state indicators follow the player
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when it is absent. The seek bar is updated only
                // if it has already been found, but the time text is updated in both branches.
                if (this.activity.seekBar != null) {
                    int seekPos = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPos);
                    this.activity.setCurrentTimeText(TimeFormat.format(seekPos));
                } else {
                    int seekPos = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTimeText(TimeFormat.format(seekPos));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text becomes the no_track string. A real title is blanked
                // instead when the service is stopped and the screen is not already showing
                // no_track, which matches the Stopped case above.
                String title = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                if (title != null && title.length() != 0) {
                    if (this.activity.audioService != null
                            && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        title = "";
                    }
                } else {
                    title = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(title);
            } else if (!"com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                // ERROR puts the service's message in the title line, and a missing message leaves
                // the title as it was. TRACK_CHANGED matches no branch and has no effect here.
                String error = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                if (error != null) {
                    this.activity.setTrackTitle(error);
                }
            }
        }
    }
}
