/*
 * Holds one shared EmptyMarker, created once during class initialization.
 */
package com.mivorio.dev130378.app167669;

final class EmptyMarkerHolder {
    public static final EmptyMarker value;

    static {
        value = new EmptyMarker((byte) 0);
    }
}
