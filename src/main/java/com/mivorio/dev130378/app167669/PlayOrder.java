package com.mivorio.dev130378.app167669;

/**
 * The orders a list can be played in.
 */
enum PlayOrder {
    RANDOM,
    SEQUENTIAL,
    SHUFFLE
}
