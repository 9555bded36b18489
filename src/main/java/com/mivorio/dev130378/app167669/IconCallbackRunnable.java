/*
 * Posted to the loader's handler when a requested icon is already cached; when it runs, it reads
 * the drawable from the cache again and passes it to the request's callback.
 */
package com.mivorio.dev130378.app167669;

import android.graphics.drawable.Drawable;

final class IconCallbackRunnable implements Runnable {
    final IconLoaderTask loader;
    final IconRequest request;

    IconCallbackRunnable(IconLoaderTask loader, IconRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run() {
        Drawable drawable;
        // Nothing is delivered if the callback is null, or if the cache returns null when this
        // runs even though it held the icon when the task was posted.
        if (this.request.callback != null) {
            drawable = this.loader.owner.cache.getIcon(this.request.iconId);
            if (drawable != null) {
                this.request.callback.onIconReady(drawable);
            }
        }
    }
}
