package com.mivorio.dev130378.app167669;

/**
 * Why a playlist moves on: MANUAL for the next button, which always wraps around, and AUTOMATIC
 * for the end of a track, which follows the repeat mode.
 */
public enum AdvanceReason {
    MANUAL,
    AUTOMATIC;
}
