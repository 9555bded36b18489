/*
 * Turns playback broadcasts from the audio service into updates of the Radio19138 screen: the seek
 * bar, elapsed time, track title, play and pause buttons, blinking progress indicator and list
 * rows. Every action is ignored unless the activity reports that the service is playing the
 * activity's own playlist, so broadcasts about another playlist leave this screen untouched. State
 * broadcasts carry a state name that is mapped onto PlayerState, position broadcasts carry a seek
 * position, and text and error broadcasts carry the string to show as the title. The receiver
 * writes straight into the activity's package-visible fields; the activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio19138$AudioServiceReceiver extends BroadcastReceiver {

    final Radio19138 activity;

    /**
     * Keeps the activity whose views and service reference every broadcast updates.
     */
    public Radio19138$AudioServiceReceiver(Radio19138 radio19138) {
        super();
        this.activity = radio19138;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // isPlayingThisPlaylist is false while either the service or the playlist is missing, so
        // broadcasts that arrive before both exist are dropped.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                PlayerState newState;
                String stateString = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the state extra is missing or names no PlayerState
                // constant, so every state broadcast must include a valid state name.
                newState = PlayerState.valueOf(stateString);

                switch (newState) {
                    case Stopped:
                        // The activity's onStop nulls seekBar, so it is looked up again here
                        // before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // Stopping rewinds the display to 0:00 and shows the play button, because
                        // updatePlayPauseButtons(false) hides pause.
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);

                        // The blinking started on pause is stopped and the time view is forced
                        // visible again.
                        if (activity.progressIndicator != null &&
                                activity.timeCurrentView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it shows something other than the
                        // no-track text; statusText holds whatever setTrackTitle last wrote.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Paused:
                        // Pausing shows play and starts the indicator blinking; time and title are
                        // kept as they are.
                        activity.updatePlayPauseButtons(false);

                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.startBlinking();
                        }
                        break;

                    case Playing:
                        // updateNowPlaying refreshes the time and, when the title view has not
                        // been looked up yet, the title.
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);

                        if (activity.progressIndicator != null &&
                                activity.timeCurrentView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Preparing:
                        // Preparing shows the service's now-playing text and the pause button at
                        // once, before any audio plays, and rewinds the seek bar and time to zero.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);


                        if (activity.progressIndicator != null &&
                                activity.timeCurrentView != null) {
                            activity.progressIndicator.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");
                        break;

                    default:
                        break;
                }

                // Every state change redraws the list so rows reflect the new state of the current
                // track; the cast to BaseAdapter is what gives access to notifyDataSetChanged.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
            else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                // The same seek position drives both the seek bar and the time text; with no seek
                // bar only the text changes, and a missing extra reads as 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            }
            else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");

                // A missing or empty text falls back to the no-track string. Otherwise, when the
                // service is stopped and the title currently shows a track, the title is blanked
                // rather than replaced, matching the Stopped handling. Example: stopped with title
                // "Song A" and incoming "Song B" shows an empty title.
                if (statusText == null || statusText.length() == 0) {
                    statusText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                        activity.audioService.getState() == PlayerState.Stopped &&
                        (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track)))) {
                    statusText = "";
                }

                activity.setTrackTitle(statusText);
            }
            else if ("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                // An error without a message leaves the current title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
