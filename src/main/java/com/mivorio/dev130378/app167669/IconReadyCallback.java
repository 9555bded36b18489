/*
 * Receives an icon drawable once a requested icon becomes available.
 */
package com.mivorio.dev130378.app167669;

import android.graphics.drawable.Drawable;

public interface IconReadyCallback {
    void onIconReady(Drawable icon);
}
