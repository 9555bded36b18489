/*
 * Runnable that drains the owner's pending request queue from the front, one IconRequest at a
 * time. A request whose icon is cached gets an IconCallbackRunnable posted to the owner's handler.
 * Otherwise the drawable is read from the TypedArray, stored in the cache and delivered by a
 * posted IconDeliverRunnable. A request is dropped without any callback when no context or array
 * can be obtained, its id is out of range, or its resource cannot be read.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
    final IconLoader owner;

    private IconLoaderTask(IconLoader owner) {
        this.owner = owner;
    }

    IconLoaderTask(IconLoader loader, byte b) {
        this(loader);
    }

    @Override
    public final void run() {
        Drawable drawable;
        // Synchronizing on this task keeps concurrent run calls on the same task from draining the
        // queue at the same time.
        synchronized (this) {
            while (this.owner.pendingRequests.size() > 0) {
                // remove(0) takes the oldest request first, so requests are served in the order
                // they were added.
                IconRequest request = (IconRequest) this.owner.pendingRequests.remove(0);
                if (request != null) {
                    // Both checks are needed: hasIcon can be true while getIcon returns null, as
                    // LruIconCache does once its context is gone, and then the icon is loaded
                    // again.
                    if (this.owner.cache.hasIcon(request.iconId) && this.owner.cache.getIcon(request.iconId) != null) {
                        this.owner.handler.post(new IconCallbackRunnable(this, request));
                    } else {
                        Context context = null;
                        if (this.owner.contextRef != null) {
                            context = (Context) this.owner.contextRef.get();
                        }
                        TypedArray iconArray = null;
                        if (this.owner.typedArrayRef != null) {
                            iconArray = (TypedArray) this.owner.typedArrayRef.get();
                        }
                        // The weakly held array may be gone; load it again
                        if (iconArray == null || context == null) {
                            // Without a context nothing can be reloaded, and the request is
                            // dropped at the check below.
                            if (context != null) {
                                this.owner.reloadTypedArray(context.getResources());
                                if (this.owner.typedArrayRef != null) {
                                    iconArray = (TypedArray) this.owner.typedArrayRef.get();
                                }
                            }
                        }
                        // request was already checked for null above, so this test rests on
                        // context and iconArray.
                        if (!(context == null || iconArray == null || request == null)) {
                            boolean iconIdInvalid;
                            // Example with a 10-entry array: ids 0 to 9 load, while -1, 10 and any
                            // id at or above 16777215 are rejected.
                            if (request.iconId < 0) {
                                iconIdInvalid = true;
                            } else if (request.iconId >= 16777215) {
                                iconIdInvalid = true;
                            } else if (request.iconId >= iconArray.length()) {
                                iconIdInvalid = true;
                            } else {
                                iconIdInvalid = false;
                            }
                            if (!iconIdInvalid) {
                                try {
                                    // An undefined entry gives null and a missing resource throws
                                    // Resources.NotFoundException; in either case no callback is
                                    // posted.
                                    drawable = iconArray.getDrawable(request.iconId);
                                    if (drawable != null) {
                                        // The icon is cached before delivery, so the next request
                                        // for the same id takes the cached path.
                                        this.owner.cache.putIcon(request.iconId, drawable);
                                        this.owner.handler.post(new IconDeliverRunnable(this, request, drawable));
                                    }
                                } catch (Resources.NotFoundException e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
