package com.mivorio.dev130378.app167669;

/**
 * The size and place that a banner may take; the networks here use none of it.
 */
public final class AdContainer {
}
