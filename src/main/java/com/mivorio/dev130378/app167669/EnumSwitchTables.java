/*
 * Builds lookup arrays that turn an enum constant's ordinal into a fixed number counting up from
 * 1, for PlaylistStatus, PlayerState and RepeatMode. Each array is sized by its enum's values()
 * and filled once in the static initializer. A slot that is never assigned keeps the int default
 * 0, which none of the assigned numbers use.
 */
package com.mivorio.dev130378.app167669;

final class EnumSwitchTables {
    EnumSwitchTables(){}
    /**
     * Sized and indexed by PlaylistStatus ordinals despite its name: ERROR_SAVING gets 1,
     * ERROR_LOADING 2, ERROR_EXPANDING 3, and every other status stays 0.
     */
    static final int $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[];
    static final int $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[];
    static {
        // Each entry has its own try, so a constant absent at run time (NoSuchFieldError) skips
        // only that entry; the others still get their numbers.
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch(NoSuchFieldError _ex) { }
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch(NoSuchFieldError _ex) { }
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch(NoSuchFieldError _ex) { }
        // Allocated here rather than at the declaration, just before it is filled. Preparing gets
        // 1, Stopped 2, Playing 3, Paused 4, whatever their ordinals.
        $SwitchMap$com$mivorio$dev130378$app167669$PlayerState = new int[PlayerState.values().length];
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch(NoSuchFieldError _ex) { }
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch(NoSuchFieldError _ex) { }
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch(NoSuchFieldError _ex) { }
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode = new int[RepeatMode.values().length];
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch(NoSuchFieldError _ex) { }
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch(NoSuchFieldError _ex) { }
        try {
        	$SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch(NoSuchFieldError _ex) { }
    }
}
