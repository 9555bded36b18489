/*
 * Mirrors the audio service's broadcasts onto the owning Radio6563 screen. A state change updates
 * the play and pause buttons, the blinking of the elapsed time, the seek bar and the title, and
 * then redraws the list. A position broadcast moves the seek bar and the clock. A text broadcast
 * sets the title, and an error broadcast shows its message as the title. Each branch runs only
 * while the activity's playlist is the one the service holds, so broadcasts about another playlist
 * leave the screen untouched. The receiver reads and writes the activity's package-level fields
 * directly, so the activity it is built with must stay the live one.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio6563$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The screen this receiver updates, fixed at construction.
     */
    final Radio6563 activity;

    public Radio6563$AudioServiceReceiver(Radio6563 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while the service is unbound or holds a different playlist,
        // and then every action is ignored.
        if(activity.isPlayingPlaylist()) {
            if("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);

                // valueOf throws for a state name that isn't a PlayerState constant, and for a
                // missing STATE extra, so senders must always include a valid name.
                switch(PlayerState.valueOf(state)) {
                    case Preparing:
                        // The service can still be null while the bind is in progress, so the
                        // title comes from the service only when it is present.
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        Radio6563.setPlaying(activity, true);
                        Radio6563.stopTimeBlink(activity);
                        if(activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // A track that is preparing starts from zero, so the seek bar and the
                        // clock are reset together.
                        Radio6563.showTime(activity, "0:00");
                        break;
                    case Stopped:
                        Radio6563.resetPosition(activity);
                        Radio6563.setPlaying(activity, false);
                        Radio6563.stopTimeBlink(activity);
                        // On stop the title is cleared unless it already shows the no-track text,
                        // which keeps that placeholder visible.
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // These two calls return constants that are not used, so Playing only
                        // refreshes the now-playing display, the buttons and the blinking.
                        Radio6563.isSeekable();
                        Radio6563.isStreaming();
                        activity.updateNowPlaying();
                        Radio6563.setPlaying(activity, true);
                        Radio6563.stopTimeBlink(activity);
                        break;
                    case Paused:
                        // Only Paused starts the blinking clock; Preparing, Stopped and Playing
                        // stop it, and other states leave it as it is.
                        Radio6563.setPlaying(activity, false);
                        Radio6563.startTimeBlink(activity);
                        break;
                    default:
                        break;
                }

                // The rows are redrawn after any state change so they reflect the new player
                // state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                if(activity.seekBar != null) {
                    // The position is passed unchanged to both the seek bar and formatTime, so
                    // both use the unit the service sends.
                    int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio6563.showTime(activity, Radio6563.formatTime(position));
                } else {
                    // Without a seek bar, only the time text is updated.
                    Radio6563.isStreaming();
                    int position = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    Radio6563.showTime(activity, Radio6563.formatTime(position));
                }
            } else if("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio6563.showsNowPlayingText();
                String nowPlaying = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no-track string. Non-empty text is blanked
                // while the service is stopped and the title isn't the no-track string, which
                // matches the Stopped case above.
                if(nowPlaying != null && nowPlaying.length() != 0) {
                    if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(nowPlaying);
            } else if(!"com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch, because TRACK_CHANGED is excluded by the
                // condition. A missing message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }

        }
    }
}
