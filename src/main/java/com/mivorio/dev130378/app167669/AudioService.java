package com.mivorio.dev130378.app167669;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current item of the playlist that a screen hands over, through PlayerController. It
 * is bound by the radio screens for its state and started with the play, pause, stop, next and
 * previous actions. Every change is broadcast (STATE_CHANGED, NOW_PLAYING_TEXT_CHANGED,
 * POSITION_CHANGED, TRACK_CHANGED, ERROR). When a track ends the playlist moves on by its repeat
 * and playlist modes. While a track plays the service runs in the foreground with a notification.
 * SoundboardService extends it with its own actions.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String PREFIX = "com.mivorio.dev130378.app167669.";
    static final String ACTION_PLAY_IF_PAUSED = PREFIX + "audio.action.PLAY_IF_PAUSED";
    static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
    static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
    static final String EXTRA_AUDIO_ITEM = PREFIX + "extra.AUDIO_ITEM";
    static final String EXTRA_STATE = PREFIX + "extra.STATE";
    static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
    static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
    static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
    static final String STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
    static final String TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
    static final String ERROR = PREFIX + "broadcast.ERROR";
    private static final String CHANNEL_ID = "playback";

    PlayerController player;
    PlayerState playerState = PlayerState.Stopped;
    AudioFocus audioFocus = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper audioFocusHelper;
    /** Whether playback resumes by itself when audio focus returns after a short loss. */
    boolean autoResume;
    /** Whether a cacheable item plays from its copy in the audio cache when there is one. */
    boolean downloadAndPlay;
    private Playlist playlist;
    private AudioItem currentItem;
    /** The PLAYER_TYPE of the last intent, sent back with every state change. */
    private int playerType;

    @Override
    public void onCreate() {
        super.onCreate();
        player = new PlayerController();
        player.preparedListener = this;
        player.completionListener = this;
        player.errorListener = this;
        audioFocusHelper = new AudioFocusHelper(this);
    }

    @Override
    public void onDestroy() {
        player.release();
        audioFocusHelper.abandonFocus();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            String action = intent.getAction();
            if (getPlayAction().equals(action)) {
                startPlayer(intent);
            } else if (getPauseAction().equals(action)) {
                pause(false);
            } else if (getStopAction().equals(action)) {
                stop();
            } else if (getNextAction().equals(action)) {
                skip();
            } else if (getPreviousAction().equals(action)) {
                rewind();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                playIfPaused(intent);
            }
        }
        return START_NOT_STICKY;
    }

    public String getPlayAction() { return PREFIX + "audio.action.PLAY"; }
    public String getPauseAction() { return PREFIX + "audio.action.PAUSE"; }
    public String getStopAction() { return PREFIX + "audio.action.STOP"; }
    public String getNextAction() { return PREFIX + "audio.action.NEXT"; }
    public String getPreviousAction() { return PREFIX + "audio.action.PREVIOUS"; }

    int getNotificationId() { return 3; }
    int getRequestCode() { return 4; }

    /** Called when playback starts or resumes. */
    protected void onPlaybackStart() {}
    /** Called when playback pauses. */
    protected void onPlaybackPause() {}
    /** Called when playback stops, by request or at the end of the playlist. */
    protected void onPlaybackStop() {}
    /** Called when a track has played to its end, before the playlist moves on. */
    protected void onPlaybackComplete() {}
    /** For a subclass that keeps its place in a file; the base service keeps none. */
    protected void writeAutoSave(String autoSaveFilename) {}
    protected void writeAutoSave(String autoSaveFilename, long seekPosition) {}

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes a screen's playlist; prepare then brings it in line with what is playing. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Brings the playlist handed over by setPlaylist in line with the service: it takes the
     * player state, and while a track plays, that track becomes its current one (the cursor stays
     * where it is when it is on that track already).
     */
    public void prepare() {
        if (playlist != null) {
            int index = AudioItem.isSameItem(playlist.getCurrentItem(), currentItem) ? -1 : playlist.indexOf(currentItem);
            if (index != -1) {
                playlist.setCurrentIndex(index);
            }
            playlist.setPlayerState(playerState);
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setPlaybackMode(boolean downloadAndPlay) {
        this.downloadAndPlay = downloadAndPlay;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public PlayerState getState() {
        return playerState;
    }

    public boolean isPlaying() {
        return playerState == PlayerState.Playing;
    }

    public boolean isPaused() {
        return playerState == PlayerState.Paused;
    }

    /** A track is being prepared, played or paused. */
    public boolean isActive() {
        return playerState != PlayerState.Stopped;
    }

    /** Nothing is loaded: stopped, or not yet started. */
    public boolean isIdle() {
        return playerState == PlayerState.Stopped;
    }

    /** The current track is a live stream. */
    public boolean isStreaming() {
        return currentItem != null && currentItem.getSource().isLiveStream();
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /** The track being prepared, played or paused, or null when stopped. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** The current track's title, or "" when stopped. */
    public String getNowPlayingText() {
        return currentItem != null ? currentItem.toString() : "";
    }

    /** Milliseconds into the current track, or -1 when nothing is playing or paused. */
    public int getPosition() {
        return isPlaying() || isPaused() ? player.getCurrentPosition() : -1;
    }

    /**
     * Plays item TRACK_INDEX of the playlist (by default its current one, or the first). The paused current
     * track resumes; any other track is prepared from the start.
     */
    void startPlayer(Intent intent) {
        if (playlist == null || playlist.size() == 0) {
            fail(getString(R.string.error_no_playlist));
            return;
        }
        // with no track chosen yet, the first one plays
        int index = Math.max(0, intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex()));
        AudioItem item = playlist.getItem(index);
        if (item == null) {
            fail(getString(R.string.error_could_not_get_selected_item));
            return;
        }
        playlist.setCurrentIndex(index);
        if (isPaused() && item.isSameAs(currentItem)) {
            resume();
        } else {
            play(item);
        }
    }

    /**
     * Prepares item from the start: an asset through its file descriptor, a cacheable item from its
     * downloaded copy when the service plays those and there is one, else its URL.
     */
    private void play(AudioItem item) {
        currentItem = item;
        player.reset();
        sendBroadcast(broadcast(TRACK_CHANGED));
        sendBroadcast(broadcast(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
        setState(PlayerState.Preparing);
        tryToGetAudioFocus();
        try {
            if (item.isAsset()) {
                String folder = playlist != null ? playlist.getFolder() : null;
                String path = folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri();
                try (AssetFileDescriptor fd = getAssets().openFd(path)) {
                    player.setDataSource(fd);
                }
            } else if (downloadAndPlay && item.isCacheable() && item.getCacheFile().exists()) {
                player.setDataSource(item.getCacheFile().getPath());
            } else {
                player.setDataSource(item.getUri());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            fail(getString(R.string.unable_to_play, item.toString()));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(PlayerState.Playing);
        showNowPlaying(R.string.audio_notification_playing);
        startMediaPlayer();
    }

    void startMediaPlayer() {
        player.start();
        setState(PlayerState.Playing);
        onPlaybackStart();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        onPlaybackComplete();
        if (playlist != null && playlist.getSource() == PlaylistSource.AUTOMATIC
                && playlist.next(AdvanceReason.AUTOMATIC)) {
            play(playlist.getCurrentItem());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail(getString(R.string.unable_to_play, getNowPlayingText()));
        return true;
    }

    /** Rewinds the current track to its start; it plays on, or stays paused. */
    public void resetPosition() {
        if (isPlaying() || isPaused()) {
            player.seekTo(0);
        }
    }

    /** Pauses playback; with toggle, a paused track resumes instead. */
    void pause(boolean toggle) {
        if (isPlaying()) {
            player.pause();
            setState(PlayerState.Paused);
            showNowPlaying(R.string.audio_notification_paused);
            onPlaybackPause();
        } else if (toggle && isPaused()) {
            resume();
        }
    }

    /** Plays the paused track on; the notification says that it plays. */
    private void resume() {
        tryToGetAudioFocus();
        startMediaPlayer();
        showNowPlaying(R.string.audio_notification_playing);
    }

    void pauseIfPlaying() {
        pause(false);
    }

    /** Resumes a paused track, if the intent names none (AUDIO_ITEM) or names that track. */
    void playIfPaused(Intent intent) {
        AudioItem item = intent != null ? (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM) : null;
        if (isPaused() && (item == null || item.isSameAs(currentItem))) {
            resume();
        }
    }

    /** Plays the intent's data URL as a playlist of its own. */
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url != null) {
            playlist = new Playlist(url, null);
            playlist.items.add(new AudioItem(url, null, null, TrackType.FILE));
            playlist.setCurrentIndex(0);
            play(playlist.getCurrentItem());
        }
    }

    /** Plays the next track (the next button: past the last one it wraps around). */
    void skip() {
        if (playlist != null && playlist.next(AdvanceReason.MANUAL)) {
            play(playlist.getCurrentItem());
        }
    }

    /** Plays the previous track. */
    void rewind() {
        if (playlist != null && playlist.previous()) {
            play(playlist.getCurrentItem());
        }
    }

    void stop() {
        if (playerState != PlayerState.Stopped) {
            player.reset();
            currentItem = null;
            setState(PlayerState.Stopped);
            sendBroadcast(broadcast(NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, ""));
            stopForeground(true);
            audioFocusHelper.abandonFocus();
            onPlaybackStop();
        }
    }

    /** Stops and reports message in an ERROR broadcast. */
    private void fail(String message) {
        stop();
        sendBroadcast(broadcast(ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    void tryToGetAudioFocus() {
        if (audioFocus != AudioFocus.Focused) {
            if (audioFocusHelper != null) {
                if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
                    audioFocus = AudioFocus.Focused;
            }
        }
    }

    /** Changes the state, keeps the playlist's copy of it, and broadcasts it with the position. */
    void setState(PlayerState state) {
        if (state != playerState) {
            playerState = state;
            if (playlist != null) {
                playlist.setPlayerState(state);
            }
            sendBroadcast(broadcast(STATE_CHANGED).putExtra(EXTRA_STATE, state.name())
                    .putExtra(EXTRA_PLAYER_TYPE, playerType));
            sendBroadcast(broadcast(POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, Math.max(getPosition(), 0)));
        }
    }

    /** The notification tells what plays and, in brackets, stateText (playing or paused). */
    private void showNowPlaying(int stateText) {
        updateNotification(getNowPlayingText() + " (" + getString(stateText) + ")");
    }

    /** Shows text in the foreground notification, which opens the playlist's screen. */
    void updateNotification(String text) {
        String owner = playlist != null ? playlist.getOwner() : null;
        Intent open = owner != null ? new Intent().setClassName(this, owner)
                : getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = PendingIntent.getActivity(this, getRequestCode(),
                open != null ? open : new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        startForeground(getNotificationId(), builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name)).setContentText(text)
                .setContentIntent(contentIntent).setOngoing(true).build());
    }

    private Intent broadcast(String action) {
        return new Intent(action).addCategory(Intent.CATEGORY_DEFAULT).setPackage(getPackageName());
    }
}
