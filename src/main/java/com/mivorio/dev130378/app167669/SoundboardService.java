/*
 * Sets up AudioService for the soundboard: it names the soundboard's intent actions, leaves the
 * playback and auto-save hooks empty and fixes the notification id at 1 and the request code at 2.
 * onStartCommand maps each incoming action string to a player call. startPlayer rewinds a sound
 * that is already playing, so a repeated PLAY starts it over. onPrepared marks the state Playing,
 * updates the notification and starts the player.
 */
package com.mivorio.dev130378.app167669;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    @Override
    public final String getPlayAction() { return "com.mivorio.dev130378.app167669.soundboard.action.PLAY"; }
    @Override
    public final String getPauseAction() { return "com.mivorio.dev130378.app167669.soundboard.action.PAUSE"; }
    @Override
    public final String getStopAction() { return "com.mivorio.dev130378.app167669.soundboard.action.STOP"; }
    @Override
    public final String getNextAction() { return "com.mivorio.dev130378.app167669.soundboard.action.SKIP"; }
    @Override
    public final String getPreviousAction() { return "com.mivorio.dev130378.app167669.soundboard.action.REWIND"; }

    /**
     * These hooks are empty: the soundboard stores no auto-save position and does nothing extra on
     * playback events.
     */
    @Override
    protected final void onPlaybackStop() {}
    @Override
    protected final void writeAutoSave(String autoSaveFilename) {}
    @Override
    protected final void writeAutoSave(String autoSaveFilename, long seekPosition) {}
    @Override
    protected final void onPlaybackStart() {}
    @Override
    protected final void onPlaybackPause() {}
    @Override
    protected final void onPlaybackComplete() {}
    @Override
    final int getNotificationId() { return 1; }
    @Override
    final int getRequestCode() { return 2; }
    @Override
    final void tryToGetAudioFocus() {
        // Focus is requested only when not already held; a refused request or a missing helper
        // leaves audioFocus unchanged.
        if (audioFocus != AudioFocus.Focused) {
            if (audioFocusHelper != null) {
                if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
                    audioFocus = AudioFocus.Focused;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    final void startPlayer(Intent intent) {
        // restart from the beginning if already playing
        if (playerState == PlayerState.Playing && player != null)
        {
            // If the player does not allow SEEK_TO, the seek is skipped but super.startPlayer
            // still runs.
            if (player.isActionAllowed(PlayerAction.SEEK_TO))
                player.seekTo(0);
        }
        super.startPlayer(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(PlayerState.Playing);
        // The notification text is the now-playing text followed by the localized playing label in
        // parentheses.
        updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");

        startMediaPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing, and the service still returns
        // START_NOT_STICKY.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev130378.app167669.soundboard.action.PLAY".equals(action)) {
                startPlayer(intent);
            }
            else if ("com.mivorio.dev130378.app167669.soundboard.action.PAUSE".equals(action)) {
                pause(true);
            }
            else if ("com.mivorio.dev130378.app167669.soundboard.action.SKIP".equals(action)) {
                skip();
            }
            else if ("com.mivorio.dev130378.app167669.soundboard.action.STOP".equals(action)) {
                stop();
            }
            else if ("com.mivorio.dev130378.app167669.soundboard.action.REWIND".equals(action)) {
                rewind();
            }
            else if ("com.mivorio.dev130378.app167669.soundboard.action.URL".equals(action)) {
                // URL, PAUSE_IF_PLAYING and PLAY_IF_PAUSED are handled here although none of the
                // action getters above returns them.
                playUrl(intent);
            }
            else if ("com.mivorio.dev130378.app167669.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                pauseIfPlaying();
            }
            else if ("com.mivorio.dev130378.app167669.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                playIfPaused(intent);
            }
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new intents are pending.
        return Service.START_NOT_STICKY;
    }
}
