/*
 * Holds lookup tables that turn an enum constant's ordinal into a small case number, one table
 * each for PlaylistStatus, PlayerState and RepeatMode. Each array's length is its enum's values()
 * count, so any unlisted constant maps to 0. The tables are final and filled once when the class
 * is initialized.
 */
package com.mivorio.dev130378.app167669;

final class SwitchMapHolder3 {
    /**
     * This table is sized and indexed by PlaylistStatus: ERROR_SAVING gives 1, ERROR_LOADING 2 and
     * ERROR_EXPANDING 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev130378$app167669$ErrorType = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev130378$app167669$PlayerState;
    static final int[] $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode;

    static {
        // Each entry has its own try block, so a constant missing from the enum at run time raises
        // NoSuchFieldError for that entry only, and the remaining entries are still filled.
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$ErrorType[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        // PlayerState mapping: Preparing 1, Stopped 2, Playing 3, Paused 4. For example, indexing
        // with Playing.ordinal() yields 3.
        $SwitchMap$com$mivorio$dev130378$app167669$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) {
        }
        // RepeatMode mapping: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
        }
        try {
            $SwitchMap$com$mivorio$dev130378$app167669$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
        }
    }
}
