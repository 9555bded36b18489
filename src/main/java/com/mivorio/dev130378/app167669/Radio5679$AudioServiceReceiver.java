/*
 * Relays the audio service's broadcasts onto the activity's controls, but only while the bound
 * service holds the activity's own playlist; broadcasts about any other playlist are dropped. The
 * action picks the branch. A state change sets the buttons, position display and title, then
 * redraws the list rows. A position change moves the seek bar and time label, a now-playing change
 * sets the title, and an error shows its message as the title. All work goes through the
 * activity's package fields and its static helpers.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio5679$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views are updated, set once in the constructor.
     */
    final Radio5679 activity;

    public Radio5679$AudioServiceReceiver(Radio5679 radio5679) {
        super();
        this.activity = radio5679;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact name of a PlayerState constant, and a missing extra or
                // an unknown name makes it throw, so the sender must put the enum name in the
                // extra.
                PlayerState state = PlayerState.valueOf(stateStr);

                switch (state) {
                    case Stopped:
                        // A stop rewinds the seek bar and time to 0:00, shows the play button and
                        // runs stopPositionUpdates.
                        Radio5679.resetPosition(activity);

                        Radio5679.showPlayState(activity, false);

                        Radio5679.stopPositionUpdates(activity);

                        // The title is blanked unless it already shows the no_track text, so that
                        // placeholder survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        Radio5679.showPlayState(activity, false);

                        Radio5679.stopPositionUpdates(activity);
                        break;
                    case Preparing:
                        // While preparing, the title comes from the service's now-playing text,
                        // and the seek bar and time restart at zero.
                        if (activity.audioService != null) {
                            String input = activity.audioService.getNowPlayingText();
                            activity.setTrackTitle(input);
                        }

                        Radio5679.showPlayState(activity, true);

                        Radio5679.startPositionUpdates(activity);

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio5679.showTime(activity, "0:00");
                        break;
                    case Playing: {
                        activity.refreshPlaybackUi();

                        Radio5679.showPlayState(activity, true);

                        Radio5679.startPositionUpdates(activity);
                        break;
                    }
                    default:
                        break;
                }

                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar field is null after onStop until resetPosition looks it up again,
                // so without it only the time label follows the position.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio5679.showTime(activity, Radio5679.formatTime(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    Radio5679.showTime(activity, Radio5679.formatTime(position));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String playingMessage = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                // Non-empty text becomes the title, except that it is blanked when the service is
                // stopped and the title shows anything other than no_track, which matches the stop
                // branch. Null or empty text shows the no_track placeholder.
                if (playingMessage != null && playingMessage.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                            activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        playingMessage = "";
                    }
                } else {
                    playingMessage = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(playingMessage);
            } else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title as it was.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
