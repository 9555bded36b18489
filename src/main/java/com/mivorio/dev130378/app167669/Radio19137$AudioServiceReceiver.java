/*
 * Turns the audio service's broadcasts into updates of the Radio19137 screen: track title, play
 * and pause buttons, seek bar, elapsed time and list rows. Radio19137.onStart creates it with the
 * activity and registers it for the state, position, now-playing text, track-change and error
 * actions, and onStop unregisters it. A broadcast is ignored unless the activity's playlist is the
 * one the service holds, so a service busy with another playlist leaves this screen alone. It
 * reads and writes the activity's package-visible fields directly and calls its static helpers.
 */
package com.mivorio.dev130378.app167669;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19137$AudioServiceReceiver
        extends BroadcastReceiver {
    /**
     * Activity whose views and fields each broadcast updates; set once in the constructor.
     */
    final Radio19137 radio;

    public Radio19137$AudioServiceReceiver(final Radio19137 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // isPlayingPlaylist is false when the service is missing or holds another playlist, so
        // such broadcasts pass without any effect.
        if (this.radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev130378.app167669.broadcast.STATE_CHANGED".equals(action)) {
                final String state = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.STATE");
                intent.getIntExtra("com.mivorio.dev130378.app167669.extra.PLAYER_TYPE", 0);
                // The state extra must hold a PlayerState constant name; Enum.valueOf throws
                // IllegalArgumentException for any other text and NullPointerException when the
                // extra is missing.
                switch (PlayerState.valueOf(state)) {
                    case Preparing: {
                        if (this.radio.audioService != null) {
                            // A new track is loading: its now-playing text is shown, the pause
                            // button stays visible, blinking stops and the seek bar and time go
                            // back to zero.
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        Radio19137.updateButtons(this.radio, true);
                        Radio19137.stopTimeBlink(this.radio);
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        Radio19137.updateTimeText(this.radio, "0:00");
                        break;
                    }
                    case Stopped: {
                        // resetPosition looks up a seek bar that is still null before zeroing it,
                        // while the Preparing case above just skips a missing one.
                        Radio19137.resetPosition(this.radio);
                        Radio19137.updateButtons(this.radio, false);
                        Radio19137.stopTimeBlink(this.radio);
                        // The title is blanked unless it already shows the no_track string, so
                        // that placeholder survives a stop.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing: {
                        Radio19137.isPodcastMode();
                        Radio19137.isRadioMode();
                        // updateNowPlaying refreshes time and buttons and posts the one-second
                        // position updater while the service plays.
                        this.radio.updateNowPlaying();
                        Radio19137.updateButtons(this.radio, true);
                        Radio19137.stopTimeBlink(this.radio);
                        break;
                    }
                    case Paused: {
                        Radio19137.updateButtons(this.radio, false);
                        // Paused leaves the play button visible and blinks the elapsed time until
                        // a later state stops it.
                        Radio19137.startTimeBlink(this.radio);
                        break;
                    }
                    default:
                        break;
                }
                // Rows are redrawn after any state change so the adapter can mark the current
                // track's new state.
                final BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev130378.app167669.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.radio.seekBar != null) {
                    // The seek position goes to the seek bar and, through formatTime, to the time
                    // text; with no seek bar only the text changes.
                    final int intExtra = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(intExtra);
                    Radio19137.updateTimeText(this.radio, Radio19137.formatTime(intExtra));
                }
                else {
                    Radio19137.isRadioMode();
                    final int intExtra = intent.getIntExtra("com.mivorio.dev130378.app167669.extra.SEEK_POSITION", 0);
                    Radio19137.updateTimeText(this.radio, Radio19137.formatTime(intExtra));
                }
            }
            else if ("com.mivorio.dev130378.app167669.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A null or empty text shows the no_track string. A non-empty text is blanked when
                // the service is stopped and the title shows something other than no_track,
                // matching what the Stopped case leaves behind.
                Radio19137.showsNowPlayingText();
                String s = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.NOW_PLAYING_TEXT");
                if (s == null || s.length() == 0) {
                    s = this.radio.getString(R.string.no_track);
                }
                else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    s = "";
                }
                this.radio.setTrackTitle(s);
            }
            else if (!"com.mivorio.dev130378.app167669.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev130378.app167669.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED passes the filter but takes no branch; only ERROR shows its
                // message as the title, and a missing message leaves the title unchanged.
                final String stringExtra = intent.getStringExtra("com.mivorio.dev130378.app167669.extra.ERROR_MESSAGE");
                if (stringExtra != null) {
                    this.radio.setTrackTitle(stringExtra);
                }
            }
        }
    }
}
