/*
 * Gives each PlayOrder constant a fixed case number, RANDOM 1, SEQUENTIAL 2 and SHUFFLE 3, and
 * leaves any other constant at 0.
 */
package com.mivorio.dev130378.app167669;

// Maps PlayOrder constants to switch case indices
final class PlaybackOrderMap {
    static final int[] SWITCH_MAP = new int[PlayOrder.values().length];

    static {
        // Each entry has its own try, so a constant missing at run time skips only that entry.
        try {
            SWITCH_MAP[PlayOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[PlayOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[PlayOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
