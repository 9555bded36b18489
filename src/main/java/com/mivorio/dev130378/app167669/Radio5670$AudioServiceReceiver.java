/*
 * Turns AudioService broadcasts into updates of the Radio5670 screen: the play and pause buttons,
 * the seek bar, the time text and the track title. Radio5670 creates and registers it in onStart
 * for the state, position, now-playing text, track and error actions, and unregisters it in
 * onStop. A broadcast is acted on only while the activity's playlist is the same playlist the
 * service holds. While the service is playing some other playlist, this screen is left as it is.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio5670$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields the receiver updates. It is set once in the constructor.
     */
    final Radio5670 activity;

    public Radio5670$AudioServiceReceiver(Radio5670 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingPlaylist needs both audioService and playlist to be non-null and the same
        // playlist. Before the service connects, every broadcast is therefore ignored.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) { //$NON-NLS-1$
                final String extraStatus = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE"); //$NON-NLS-1$
                final int playerType = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0); //$NON-NLS-1$
                // valueOf throws if the STATE extra is missing or names no PlayerState constant,
                // so the sender must always supply a valid constant name.
                final PlayerState state = PlayerState.valueOf(extraStatus);
                switch (state) {
                    // A track is being prepared: show its title from the service, show the pause
                    // button, and restart the seek bar and time text from zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.showTimeControls();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00"); //$NON-NLS-1$
                        break;
                    case Stopped:
                        activity.resetProgress();
                        activity.updatePlayPauseButtons(false);
                        activity.showTimeControls();
                        // The title is cleared unless it already shows the no-track text, so that
                        // placeholder stays visible after a stop. A null statusText also leaves
                        // the title alone.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi also reposts the time updater one second ahead while
                        // the service reports that it is playing.
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.showTimeControls();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        // On pause the time text starts blinking through autoHider instead of
                        // being hidden.
                        activity.pauseTimeControls();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change so the rows can reflect the new
                // state of the current track.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) { //$NON-NLS-1$
                // The seek bar is null after onStop clears it. The time text is still updated in
                // that case, from the same SEEK_POSITION extra, which defaults to 0 when absent.
                if (activity.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0); //$NON-NLS-1$
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeText(TimeFormat.format(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0); //$NON-NLS-1$
                    activity.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT"); //$NON-NLS-1$
                // A missing or empty text falls back to the no-track string. A real text that
                // arrives while the service is stopped is blanked, unless the title currently
                // holds the no-track string or no text at all.
                if ((trackTitle == null) || (trackTitle.length() == 0)) {
                    trackTitle = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    trackTitle = ""; //$NON-NLS-1$
                }
                activity.setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            } else if ("com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                final String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE"); //$NON-NLS-1$
                // An error message replaces the track title. An ERROR broadcast without a message
                // leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
