package com.mivorio.dev130378.app167669;

/**
 * What happens when a track ends: stop at the end of the list, play the same track again, or
 * wrap around to the start. Stored by name in the REPEAT_MODE preference.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS;
}
