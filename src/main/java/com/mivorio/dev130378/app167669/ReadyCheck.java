/*
 * Single-method interface through which an implementer reports whether it is ready.
 */
package com.mivorio.dev130378.app167669;

public interface ReadyCheck {
    boolean isReady();
}
