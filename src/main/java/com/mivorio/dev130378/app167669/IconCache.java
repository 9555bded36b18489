/*
 * Cache of icon drawables keyed by an int id, with lookup, store and a presence check.
 */
package com.mivorio.dev130378.app167669;

import android.graphics.drawable.Drawable;

public interface IconCache {
    Drawable getIcon(int iconId);

    void putIcon(int iconId, Drawable icon);

    boolean hasIcon(int iconId);
}
