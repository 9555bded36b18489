/*
 * Turns player broadcasts into updates of the activity's controls: the track title, the play and
 * pause buttons, the time text, the seek bar and the blinking of the time. Each action is ignored
 * unless isPlayingPlaylist reports that the service holds the playlist this screen shows. The
 * receiver calls package-visible members of the activity passed to its constructor, so all view
 * state stays in the activity.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio52925$AudioServiceReceiver extends BroadcastReceiver {
    final Radio52925 activity;

    public Radio52925$AudioServiceReceiver(final Radio52925 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)  {
        final String action = intent.getAction();
        // When the service plays another playlist, or either the service or the playlist is null,
        // the whole broadcast is dropped and this screen's controls stay as they are.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);

                // A missing state extra, or a name that is not a PlayerState constant, gives null;
                // the switch is then skipped but the list is still redrawn below.
                final PlayerState playerState = parseState(state);
                if (playerState != null) switch (playerState) {
                    // A new track is starting, so its title is shown, pause replaces play, the
                    // time stops blinking, and the seek bar and time go back to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Playing:
                        activity.updateProgress();
                        activity.updatePlayButtons(true);
                        activity.stopTimeBlink();
                        break;
                    // Paused keeps the shown position and makes the time blink until a Playing or
                    // Preparing broadcast stops it.
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.startTimeBlink();
                        break;
                    // On stop the seek bar and time reset to zero and the play button returns.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopTimeBlink();
                        // The title is blanked only when it holds some other text; a null title or
                        // the no-track text is left as it is.
                        if (activity.statusText != null &&
                            !activity.statusText.equals(activity
                                                            .getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }

                // Rows are redrawn after every state broadcast, including one whose state could
                // not be parsed.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing position extra reads as 0, which puts the seek bar at its start and
                // formats the time from 0.
                final int seekPosition =
                    intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    activity.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying =
                    intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no-track string. Non-empty text is
                // replaced by an empty title when the service is stopped and the current title is
                // not the no-track text, which matches what the Stopped case does.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                    activity.audioService.getState() ==
                        PlayerState.Stopped &&
                    activity.statusText != null &&
                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.
            } else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                String errorMessage =
                    intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                // A broadcast with no message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Maps the extra to a PlayerState by exact enum name; null and any name that valueOf rejects
     * both give null instead of throwing.
     */
    private static PlayerState parseState(final String state) {
        if (state == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
