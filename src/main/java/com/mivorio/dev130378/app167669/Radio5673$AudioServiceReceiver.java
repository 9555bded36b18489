/*
 * Receives the audio service's playback broadcasts and applies them to the radio list activity
 * passed to its constructor. Nothing is done unless the service's playlist matches the activity's
 * playlist. State changes set the title, play and pause buttons, time blinking and seek bar, then
 * redraw the list. Position, now-playing text and error broadcasts each update only the time or
 * title text.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio5673$AudioServiceReceiver extends BroadcastReceiver {
    final Radio5673 activity;

    public Radio5673$AudioServiceReceiver(Radio5673 theActivity) {
        activity = theActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored, so this screen's controls only follow its
        // own tracks.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateString = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant; valueOf
                // throws for an unknown name and for null.
                PlayerState playerState = PlayerState.valueOf(playerStateString);
                switch (playerState) {
                    // Preparing shows the service's text and the pause button, and rewinds the
                    // seek bar and time to zero for the new track.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTitleText(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayButtons(true);

                        activity.stopTimeBlink();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // A stopped player blanks the title, except when the title already reads the
                    // no-track string, so that message stays on screen.
                    case Stopped:
                        activity.resetSeekBar();

                        activity.updatePlayButtons(false);

                        activity.stopTimeBlink();

                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTitleText("");
                        }
                        break;
                    case Playing:
                        activity.refreshPlayback();
                        activity.updatePlayButtons(true);

                        activity.stopTimeBlink();

                        break;
                    // Paused keeps the play button visible and makes the time text blink until
                    // another state stops it.
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.startTimeBlink();
                        break;
                    default:
                        break;
                }

                // Rows are redrawn so the list marks the current track with its new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra(
                        "com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                // An empty text becomes the no-track string. A real text is blanked while the
                // service is stopped and the title is not the no-track string, matching the
                // Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                activity.setTitleText(nowPlayingText);
            } else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if (message != null) {
                    activity.setTitleText(message);
                }
            }
        }
    }

}
