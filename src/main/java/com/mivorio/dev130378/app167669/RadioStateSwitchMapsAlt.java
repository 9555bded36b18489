/*
 * Builds three lookup tables, indexed by the ordinals of PlaylistStatus, PlayerState and
 * RepeatMode, whose entries hold case numbers starting at 1. A constant absent at run time leaves
 * its entry at 0 rather than stopping the class from loading.
 */
package com.mivorio.dev130378.app167669;

// Lookup tables for switches over the player enums.
final class RadioStateSwitchMapsAlt {
    static final int[] $SwitchMap$com$mivorio$dev130378$app167669$OperationError = new int[PlaylistStatus.values().length];
    /**
     * This array and the next are created inside the static block, each right before the lines
     * that fill it.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app167669$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode;

static {
    try {
        // For example, ERROR_SAVING's ordinal maps to 1, ERROR_LOADING's to 2 and
        // ERROR_EXPANDING's to 3.
        $SwitchMap$com$mivorio$dev130378$app167669$OperationError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$OperationError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$OperationError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    $SwitchMap$com$mivorio$dev130378$app167669$PlayerState = new int[PlayerState.values().length];
    
    try {
        // PlayerState maps Preparing, Stopped, Playing and Paused to 1 through 4 in that order.
        $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Playing.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Paused.ordinal()] = 4;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode = new int[RepeatMode.values().length];
    
    // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (java.lang.NoSuchFieldError ignored) {}
    
    try {
        $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (java.lang.NoSuchFieldError ignored) {}
}

}
