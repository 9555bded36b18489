/*
 * Turns the audio service's state, position, now-playing and error broadcasts into updates of the
 * activity's title, buttons, seek bar, clock and list. Every broadcast is dropped unless the
 * activity's playlist is the one the service holds, as judged by isPlaylistPlaying. The receiver
 * reads and writes the activity's package-visible fields directly, so it must be built with the
 * activity it updates, as onStart does.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio6567$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every branch updates.
     */
    final Radio6567 activity;

    public Radio6567$AudioServiceReceiver(Radio6567 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Ignores all actions while the service plays some other playlist, so another screen's
        // playback never changes this screen's controls.
        if (activity.isPlaylistPlaying()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws for a null or unknown name.
                switch (PlayerState.valueOf(stateName)) {
                    // A new track is starting: show its title, the pause button, a steady clock
                    // and a zeroed seek bar and time.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.showTimeDisplay();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // Stopped: zero the seek bar and clock and show the play button.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.showTimeDisplay();
                        // The title is blanked only when it isn't already the no-track text, so
                        // that message survives a stop.
                        if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.showTimeDisplay();
                        break;
                    // Paused keeps the current position on screen but makes the clock blink
                    // through the progress handler.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.pauseTimeDisplay();
                        break;
                    default:
                        break;
                }
                // Redraws the rows so per-track indicators in the adapter follow the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                // The same position value sets the seek bar progress and, formatted, the clock
                // text; without a seek bar only the clock changes.
                if (activity.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormat.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(pos));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                // A missing or empty title shows the no-track text; a real title that arrives
                // while the service is stopped is blanked instead, unless the screen already shows
                // the no-track text.
                if ((title == null) || (title.length() == 0)) {
                    title = activity.getString(R.string.no_track);
                }
                else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped)) {
                    if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        title = "";
                    }
                }
                activity.setTrackTitle(title);
            } else if ("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                // Only a non-null error message replaces the title; otherwise the title is left as
                // it was.
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
