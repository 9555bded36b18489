/*
 * Empty final class; its package-visible constructor ignores its byte argument.
 */
package com.mivorio.dev130378.app167669;

public final class EmptyMarker {
    private EmptyMarker() {
    }

    EmptyMarker(byte b) {
        this();
    }
}
