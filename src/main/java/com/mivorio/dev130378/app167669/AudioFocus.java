package com.mivorio.dev130378.app167669;

/**
 * Audio focus held by AudioService.
 */
public enum AudioFocus {
    NoFocusNoDuck,
    NoFocusCanDuck,
    Focused;
}
