/*
 * Wraps one MediaPlayer and tracks its lifecycle in a PlayerState2 field, so each call is checked
 * against the current state before it reaches the player. Most public commands first record the
 * attempted PlayerAction, then ask that action whether the state allows it, and throw
 * IllegalStateException if not. Prepared, completion and error callbacks pass through relay
 * objects, which update the state before calling the listeners held here. For http, https and rtsp
 * sources it also keeps a wall-clock estimate of the position, used while the player itself still
 * reports zero.
 */
package com.mivorio.dev130378.app167669;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;

import java.io.IOException;

public final class PlayerController {

    private boolean isPreparing() {
        return state == PlayerState2.PREPARING;
    }

    /**
     * Replaces the player with a fresh one and clears all tracking. A player still preparing is
     * handed to a PlayerReleaser on a new thread; otherwise it is released here. If player is
     * null, as after release, only the new player is built.
     */
    public final void reinitialize() {
        if (isPreparing()) {
            new Thread(new PlayerReleaser(player)).start();
        } else {
            if (player != null) {
                player.release();
            }
        }
        player = new MediaPlayer();
        setState(PlayerState2.IDLE);
        currentAction = PlayerAction.NONE;
        dataSourceType = DataSourceType.NONE;
        dataSource = "";
        playStartMillis = accumulatedPositionMillis = 0;
        // The relays are attached on every new player, and the optional listeners only when they
        // are set.
        player.setOnPreparedListener(preparedRelay);
        player.setOnCompletionListener(completionRelay);
        player.setOnErrorListener(errorRelay);
        if (bufferingUpdateListener != null) player.setOnBufferingUpdateListener(bufferingUpdateListener);
        if (infoListener != null) player.setOnInfoListener(infoListener);
        if (seekCompleteListener != null) player.setOnSeekCompleteListener(seekCompleteListener);
        if (videoSizeChangedListener != null) player.setOnVideoSizeChangedListener(videoSizeChangedListener);
    }

    public final void setVolume(float leftVolume, float rightVolume) {
        setAction(PlayerAction.SET_VOLUME);
        if (isActionAllowed(PlayerAction.SET_VOLUME)) {
            player.setVolume(leftVolume, rightVolume);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * For a remote source the seek target becomes the estimate's base, and the clock restarts now
     * only while STARTED. For example, seekTo(30000) while playing, read 5000 ms later, estimates
     * 35000.
     */
    public final void seekTo(int msec) {
        setAction(PlayerAction.SEEK_TO);
        if (isActionAllowed(PlayerAction.SEEK_TO)) {
            player.seekTo(msec);
            if (remoteSource) {
                accumulatedPositionMillis = msec;
                playStartMillis = state == PlayerState2.STARTED ? System.currentTimeMillis() : 0;
            }
        } else
            throw new IllegalStateException();
    }

    /**
     * Every command calls this before its state check, so currentAction holds the last attempted
     * command, including refused ones, as long as that action reports itself available.
     */
    final void setAction(PlayerAction action) {
        if (action.isAvailable()) currentAction = action;
    }

    volatile PlayerAction currentAction = PlayerAction.NONE;
    /**
     * Read by every permission check and written by commands and relays; volatile makes each write
     * visible to other threads.
     */
    volatile PlayerState2 state = PlayerState2.IDLE;
    final void setState(PlayerState2 newState) {
        if (newState != state) {
            state = newState;
        }
    }
    /**
     * accumulatedPositionMillis is the play time before the current run, and playStartMillis is
     * the wall-clock start of that run, or 0 when the clock is stopped. Both matter only while
     * remoteSource is true.
     */
    long accumulatedPositionMillis , playStartMillis;
    /**
     * Set when a path source starts with http:, https: or rtsp:. It is cleared once the player
     * reports a nonzero position.
     */
    boolean remoteSource;

    DataSourceType dataSourceType = DataSourceType.NONE;
    String dataSource = "";

    /**
     * Allowed only in IDLE, tested directly rather than through isActionAllowed. On any failure
     * the state becomes ERROR and the exception is rethrown, so reset or reinitialize must run
     * before another try.
     */
    public final void setDataSource(String path) throws IOException {
        setAction(PlayerAction.SET_DATA_SOURCE);
        if (state == PlayerState2.IDLE) {
            try {
                player.setDataSource(path);
                dataSourceType = DataSourceType.PATH_OR_URL;
                dataSource = path;
                setState(PlayerState2.INITIALIZED);
                // INITIALIZED must already be set here, because isHttpSource returns false unless
                // isActive sees an active state.
                remoteSource = isHttpSource();
            } catch (IllegalArgumentException exception) {
                setState(PlayerState2.ERROR);
                throw exception;
            } catch (IllegalStateException exception) {
                setState(PlayerState2.ERROR);
                throw exception;
            } catch (IOException exception) {
                setState(PlayerState2.ERROR);
                throw exception;
            }

        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * An asset opened as a descriptor. It is never a remote source.
     */
    public final void setDataSource(AssetFileDescriptor fd) throws IOException {
        setAction(PlayerAction.SET_DATA_SOURCE);
        if (state == PlayerState2.IDLE) {
            try {
                // API 24 added the AssetFileDescriptor overload. Earlier versions pass the
                // descriptor, offset and length separately, so only the asset's own byte range is
                // read.
                if (Build.VERSION.SDK_INT >= 24) {
                    player.setDataSource(fd);
                } else {
                    player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                }
                dataSourceType = DataSourceType.FILE_DESCRIPTOR;
                dataSource = "";
                remoteSource = false;
                setState(PlayerState2.INITIALIZED);
            } catch (IOException | RuntimeException exception) {
                setState(PlayerState2.ERROR);
                throw exception;
            }
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * PREPARING is set before the call, so a prepared callback always finds it.
     */
    public final void prepareAsync() {
        setAction(PlayerAction.PREPARE);
        if (isActionAllowed(PlayerAction.PREPARE)) {
            setState(PlayerState2.PREPARING);
            player.prepareAsync();
        } else {
            throw new IllegalStateException();
        }
    }

    public final void start() {
        setAction(PlayerAction.START);
        if (isActionAllowed(PlayerAction.START)) {
            player.start();
            // The local clock of a remote source runs from here until the next pause.
            if (remoteSource && playStartMillis == 0) {
                playStartMillis = System.currentTimeMillis();
            }
            // STARTED is set only after player.start() returns; if that call throws, the state
            // stays as it was.
            setState(PlayerState2.STARTED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void stop() {
        setAction(PlayerAction.STOP);
        if (isActionAllowed(PlayerAction.STOP)) {
            player.stop();
            if (remoteSource) {
                // The remote estimate is cleared completely, so a later start counts from 0.
                playStartMillis = accumulatedPositionMillis = 0;
            }
            setState(PlayerState2.STOPPED);
        } else {
            throw new IllegalStateException();
        }
    }

    public final void setLooping(boolean looping) {
        setAction(PlayerAction.SET_LOOPING);
        if (isActionAllowed(PlayerAction.SET_LOOPING)) {
            player.setLooping(looping);
        }else {
            throw new IllegalStateException();
        }
    }

    public final boolean isActive() {
        // STARTED, STOPPED, IDLE, ERROR and the release states count only when the player reports
        // that it is playing.
        return isPlaying() || isPaused() || state == PlayerState2.INITIALIZED || state == PlayerState2.PREPARING || state == PlayerState2.PREPARED || state == PlayerState2.PLAYBACK_COMPLETED;
    }

    public final boolean isActionAllowed(PlayerAction action) {
        // The table of which action is allowed in which state lives in PlayerAction.isAllowedIn.
        return action.isAllowedIn(state);
    }

    public final boolean isHttpSource() {
        // isActive calls isPlaying, which also records IS_PLAYING as the current action when that
        // action is available.
        if (isActive()) {
            if (dataSourceType == DataSourceType.PATH_OR_URL) {
                String path = dataSource;
                // The prefix test ignores case, so "RTSP:" counts as well; a descriptor source
                // never reaches it.
                return path != null && ((path.length() > 4 && "http:".equalsIgnoreCase(path.substring(0, 5))) || (path.length() > 5 && "https:".equalsIgnoreCase(path.substring(0, 6))
                        || (path.length() > 4 && "rtsp:".equalsIgnoreCase(path.substring(0, 5)))));
            }
        }
        return false;
    }

    /**
     * A refused state returns false instead of throwing, unlike the commands.
     */
    public final boolean isPlaying() {
        setAction(PlayerAction.IS_PLAYING);
        boolean result = false;
        if (isActionAllowed(PlayerAction.IS_PLAYING)) {
            result = player.isPlaying();
        }
        return result;
    }

    public final boolean isPaused() {
        return state == PlayerState2.PAUSED;
    }

    public final void pause() {
        setAction(PlayerAction.PAUSE);
        if (isActionAllowed(PlayerAction.PAUSE)) {
            player.pause();
            if (remoteSource) {
                if (playStartMillis > 0) {
                    // The elapsed run is added to the total and the clock stops. Example: 2000 ms
                    // accumulated, a run started at 10000 and a pause at 13000 give 5000.
                    accumulatedPositionMillis += (System.currentTimeMillis() - playStartMillis);
                    playStartMillis = 0;
                }
            }
            setState(PlayerState2.PAUSED);
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Runs in any state without an allowed-check and always ends in IDLE. dataSourceType,
     * dataSource and remoteSource keep their old values until the next setDataSource.
     */
    public final void reset() {
        setAction(PlayerAction.RESET);
        player.reset();
        if (remoteSource) {
            playStartMillis = accumulatedPositionMillis = 0;
        }
        setState(PlayerState2.IDLE);
    }

    /**
     * The state moves through RELEASING to RELEASED, and player becomes null, so reinitialize is
     * the only way to get a usable player back.
     */
    public final synchronized void release() {
        // Read before RELEASING overwrites the state.
        boolean wasPreparing = isPreparing();
        setAction(PlayerAction.RELEASE);
        setState(PlayerState2.RELEASING);
        if (wasPreparing) {
            new Thread(new PlayerReleaser(player)).start();
        } else {
            player.release();
        }
        setState(PlayerState2.RELEASED);
        player = null;
    }

    /**
     * Returns 0 in refused states. For a remote source a zero from the player is replaced by the
     * estimate.
     */
    public final int getCurrentPosition() {
        int position = 0;
        setAction(PlayerAction.GET_CURRENT_POSITION);
        if (isActionAllowed(PlayerAction.GET_CURRENT_POSITION)) {
            if (remoteSource){
                position = player.getCurrentPosition();
                // Remote streams may report 0 for a while; estimate from elapsed play time instead
                if (position == 0) {
                    if (accumulatedPositionMillis > 0 || playStartMillis > 0) {
                        long timeMillis = accumulatedPositionMillis;
                        if (playStartMillis > 0) timeMillis += System.currentTimeMillis() - playStartMillis;
                        // Example: 4000 ms accumulated plus a run that started 1500 ms ago gives
                        // 5500. The int cast is exact below about 24.8 days.
                        position = (int) timeMillis;
                    }
                } else {
                    // A real position has arrived, so the estimate is dropped and from now on only
                    // the player's value is used.
                    accumulatedPositionMillis = 0;
                    playStartMillis = 0;
                    remoteSource = false;
                }
            } else {
                position = player.getCurrentPosition();
            }
        }
        return position;
    }

    /**
     * Field initializers run first, so the player and the three relays already exist here. Unlike
     * reinitialize, no optional listeners are attached.
     */
    PlayerController() {
        player.setOnPreparedListener(preparedRelay);
        player.setOnCompletionListener(completionRelay);
        player.setOnErrorListener(errorRelay);
    }

    PlayerHolder playerRef;
    /**
     * Replaced by reinitialize and set to null by release.
     */
    MediaPlayer player = new MediaPlayer();

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    /**
     * The relays read these listeners at callback time, so changing one takes effect without
     * reattaching anything.
     */
    MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnCompletionListener completionRelay = new CompletionRelay(this);

    MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnErrorListener errorRelay = new ErrorRelay(this);

    MediaPlayer.OnInfoListener infoListener;
    MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnPreparedListener preparedRelay = new PreparedRelay(this);

    MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private StateListener stateListener;
    private PlaybackListener playbackListener;
}
