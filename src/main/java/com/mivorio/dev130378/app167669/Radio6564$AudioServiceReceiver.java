/*
 * Reacts to the audio service's broadcasts for the radio screen by updating the activity's title,
 * time text, seek bar, play and pause buttons and blinking controls. Every broadcast is ignored
 * unless the service currently holds the activity's own playlist, so updates for another playlist
 * never touch this screen. The receiver reads and writes the activity's package-private fields
 * directly and uses its helper methods, which look views up again after they have been cleared.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio6564$AudioServiceReceiver
    extends BroadcastReceiver
{
    /**
     * Activity whose fields this receiver reads and updates; set once by the constructor.
     */
    final Radio6564 activity;
    
    public Radio6564$AudioServiceReceiver(final Radio6564 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // This gate applies to every action, including position, title and error updates.
        if (!this.activity.isPlaylistActive()) {
            return;
        }
        if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
            final String stateString = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
            final int type = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
            // Enum.valueOf throws NullPointerException when the state extra is missing and
            // IllegalArgumentException for a name not in PlayerState, so the sender must always
            // supply a valid name.
            final PlayerState state = Enum.valueOf(PlayerState.class, stateString);
            switch (state) {
            // Preparing a new track: show the service's now-playing text, show the pause button,
            // stop blinking, and rewind the seek bar and time to zero before any position arrives.
            case Preparing:
                if (this.activity.audioService != null) {
                    this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                }
                this.activity.updatePlayPauseButtons(true);
                if (this.activity.controlsFader != null && this.activity.timeCurrentView != null) {
                    this.activity.controlsFader.stopBlinking();
                    this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                if (this.activity.seekBar != null) {
                    this.activity.seekBar.setProgress(0);
                }
                this.activity.setTimeText("0:00");
                break;
            // Playing refreshes title, time and buttons through updateNowPlaying, which also
            // schedules the one-second position updater.
            case Playing:
                this.activity.updateNowPlaying();
                this.activity.updatePlayPauseButtons(true);
                if (this.activity.controlsFader != null && this.activity.timeCurrentView != null) {
                    this.activity.controlsFader.stopBlinking();
                    this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                break;
            // Pausing brings back the play button and starts blinking the controls; the seek bar
            // and time keep their last values.
            case Paused:
                this.activity.updatePlayPauseButtons(false);
                if (this.activity.controlsFader != null) {
                    this.activity.controlsFader.startBlinking();
                }
                break;
            case Stopped:
                // onStop clears seekBar, so it is looked up again here before being rewound.
                if (this.activity.seekBar == null) {
                    this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                }
                if (this.activity.seekBar != null) {
                    this.activity.seekBar.setProgress(0);
                }
                this.activity.setTimeText("0:00");
                this.activity.updatePlayPauseButtons(false);
                if (this.activity.controlsFader != null && this.activity.timeCurrentView != null) {
                    this.activity.controlsFader.stopBlinking();
                    this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
                // A stop blanks the title unless it already shows the no-track text, so that
                // placeholder stays visible.
                if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    this.activity.setTrackTitle("");
                }
                break;
            default:
                break;
            }
            // Whatever the state, the list is redrawn so its rows reflect the new player state.
            final BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
            // The position extra, 0 if missing, drives both the seek bar and the formatted time;
            // the time text is still updated when there is no seek bar.
            if (this.activity.seekBar != null) {
                final int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(position);
                this.activity.setTimeText(TimeFormat.format(position));
            } else {
                final int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(TimeFormat.format(position));
            }
        } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT"); 
            String text;
            // An absent or empty text shows the no-track placeholder.
            if (statusText == null || (statusText != null && statusText.length() == 0)) {
                text = this.activity.getString(R.string.no_track);
            } else {
                text = statusText;
                // While the service is stopped, a title other than the placeholder is replaced by
                // an empty one instead of the new text, matching the Stopped branch; e.g. a
                // stopped service with title Song shows an empty title.
                if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped) {
                    if (this.activity.statusText != null && ! this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
            }
            this.activity.setTrackTitle(text);
        } else if ("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
        } else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
            // An error message replaces the title; a missing message leaves the title unchanged.
            final String errorString = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
            if (errorString != null) {
                this.activity.setTrackTitle(errorString);
            }
        }
    }
}
