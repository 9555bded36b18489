/*
 * Mirrors the audio service's broadcasts onto the Radio19136 screen, and ignores them all unless
 * the service is playing the screen's own playlist. The action string picks the branch. State
 * changes update the play and pause buttons, the seek bar, the time text, the blinking time
 * display and the title, then refresh the list. Position changes move the seek bar and the time,
 * now-playing text changes set the title, and errors show their message. The activity registers it
 * in onStart and unregisters it in onStop. Because it writes straight into the activity's
 * package-private view and text fields, it relies on Android delivering receivers registered
 * without a handler on the main thread.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio19136$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views, service reference and status text this receiver reads and writes
     * directly.
     */
    final Radio19136 radio;

    public Radio19136$AudioServiceReceiver(final Radio19136 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Broadcasts about some other playlist the service is playing would otherwise overwrite
        // this screen's controls, so every action is gated here.
        if (radio.isPlayingThisPlaylist()) {

            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {

                String playerStateName = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant, because
                // Enum.valueOf throws on a null or unknown name.
                PlayerState playerState = PlayerState.valueOf(playerStateName);
                switch (playerState) {
                    // Preparing resets the display to the start of a track. It takes the title
                    // from the service, shows pause, stops the blink and forces the time view
                    // visible, then zeroes the seek bar and the time text.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        if (radio.metadataPoller != null && radio.currentTimeView != null) {
                            radio.metadataPoller.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    // updateNowPlaying also reschedules the position updater while the service
                    // reports it is playing.
                    case Playing:
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.metadataPoller != null && radio.currentTimeView != null) {
                            radio.metadataPoller.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the only state that starts the poller's blinking; Preparing,
                    // Playing and Stopped all stop it and make the time view visible again.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        if (radio.metadataPoller != null) {
                            radio.metadataPoller.startBlinking();
                        }
                        break;
                    case Stopped:
                        // After onStop clears seekBar, the view is looked up again here so that a
                        // stop still resets the bar.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.metadataPoller != null && radio.currentTimeView != null) {
                            radio.metadataPoller.stopBlinking();
                            radio.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it does not already show the no-track
                        // text, so that placeholder stays visible after a stop.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // Rows render from the playlist state, so the adapter is told to redraw after
                // every state change, whichever case ran.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {


                // The same SEEK_POSITION value drives both the bar's progress and the formatted
                // time. Without a seek bar, only the time text changes.
                if (radio.seekBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);

                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormat.format(seekPosition));
                } else {


                    final int seekPosition = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);

                    radio.setTimeText(TimeFormat.format(seekPosition));
                }
            } else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {


                String nowPlayingText = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                // An empty or missing text is replaced by the no-track string. A non-empty text
                // that arrives while the service is stopped is blanked, unless the no-track text
                // is already showing.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {

                    nowPlayingText = "";
                }

                radio.setTrackTitle(nowPlayingText);
            } else if (!"com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {

                // TRACK_CHANGED is excluded by the condition above and does nothing, so only ERROR
                // reaches this point. A missing message leaves the title as it was.
                String message = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
