/*
 * Posted from the loader thread so that a freshly loaded drawable reaches the request's callback
 * on the handler's thread. The callback's null check happens when the task runs, not when it is
 * posted.
 */
package com.mivorio.dev130378.app167669;

import android.graphics.drawable.Drawable;

final class IconDeliverRunnable implements Runnable {
    final IconRequest request;
    final Drawable drawable;
    final IconLoaderTask loader;

    IconDeliverRunnable(IconLoaderTask loader, IconRequest request, Drawable drawable) {
        this.loader = loader;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onIconReady(this.drawable);
        }
    }
}
