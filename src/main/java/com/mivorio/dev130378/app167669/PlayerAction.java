package com.mivorio.dev130378.app167669;

import java.util.EnumSet;

import static com.mivorio.dev130378.app167669.PlayerState2.*;

/**
 * The MediaPlayer calls that PlayerController makes, each with the player states that the
 * MediaPlayer state diagram allows it in. NONE stands for no call and is allowed nowhere.
 */
public enum PlayerAction {
    NONE(EnumSet.noneOf(PlayerState2.class)),
    SET_VOLUME(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SEEK_TO(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    SET_DATA_SOURCE(EnumSet.of(IDLE)),
    SET_LOOPING(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    IS_PLAYING(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    PREPARE(EnumSet.of(INITIALIZED, STOPPED)),
    START(EnumSet.of(PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED)),
    PAUSE(EnumSet.of(STARTED, PAUSED, PLAYBACK_COMPLETED)),
    STOP(EnumSet.of(PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED)),
    RESET(EnumSet.complementOf(EnumSet.of(RELEASING, RELEASED))),
    RELEASE(EnumSet.allOf(PlayerState2.class)),
    GET_CURRENT_POSITION(EnumSet.of(IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED));

    private final EnumSet<PlayerState2> allowedStates;

    PlayerAction(EnumSet<PlayerState2> allowedStates) {
        this.allowedStates = allowedStates;
    }

    /** True for every action but NONE, which names no call. */
    public boolean isAvailable() {
        return this != NONE;
    }

    public boolean isAllowedIn(PlayerState2 state) {
        return allowedStates.contains(state);
    }
}
