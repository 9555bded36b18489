/*
 * Turns player service broadcasts into updates on the Radio5680 screen passed to the constructor,
 * and acts only while that screen's playlist is the one the service holds. STATE_CHANGED switches
 * the play and pause buttons, the progress ticker, the seek bar and the title for each player
 * state, then redraws the list so rows show the new state. POSITION_CHANGED moves the seek bar and
 * the time text. NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows the error message as the
 * title. The screen registers this receiver in onStart and unregisters it in onStop, so the
 * activity's fields it touches may be null between those calls.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio5680$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields (audioService, seekBar, statusText) are read and whose UI methods
     * are called directly from onReceive.
     */
    final Radio5680 activity;

    public Radio5680$AudioServiceReceiver(Radio5680 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about a different playlist are dropped, so this screen's controls never
        // mirror another playlist's playback.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is missing.
                switch (PlayerState.valueOf(stringExtra)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.startProgressTicker();
                        // A track is starting, so the seek bar and the time text go back to zero.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTicker();
                        // The title is blanked only when a real title is shown; a null status or
                        // the no_track text is left in place.
                        if (!(activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.startProgressTicker();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.stopProgressTicker();
                        break;
                    default:
                        break;
                }
                // The redraw runs after every state, including states the switch ignores.
                BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated even without a seek bar, so a layout lacking one still
                // shows the position.
                if (activity.seekBar != null) {
                    int intExtra2 = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(intExtra2);
                    activity.setTimeText(TimeFormat.format(intExtra2));
                } else {
                    int intExtra2 = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(intExtra2));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stringExtra2 = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Non-empty text is replaced by
                // an empty title while the service is stopped and a real title is showing, which
                // matches what the Stopped state does.
                if (stringExtra2 == null || stringExtra2.length() == 0) {
                    stringExtra2 = activity.getString(R.string.no_track);
                } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    stringExtra2 = "";
                }
                activity.setTrackTitle(stringExtra2);
            } else if (!"com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                    String stringExtra3 = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                    // A null message leaves the current title unchanged.
                    if (stringExtra3 != null) {
                        activity.setTrackTitle(stringExtra3);
                    }
                }
            }
        }
    }
}
