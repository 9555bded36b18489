/*
 * Holds the shared state for loading icons from one resource array: a queue of IconRequest
 * objects, the cache, a Handler for posting results, and weak references to the context and the
 * obtained TypedArray. IconLoaderTask reads these fields on loaderThread, which is created here
 * but not started here.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final ArrayList pendingRequests;
    private int iconArrayResId;
    final Handler handler;
    final IconLoaderTask loaderTask;
    final IconCache cache;
    WeakReference contextRef;
    WeakReference typedArrayRef;
    Thread loaderThread;

    IconLoader(IconCache cache, Context context) {
        // new Handler() binds to the looper of the constructing thread, so the constructor needs a
        // thread with a looper, and results are posted back to that thread.
        this.handler = new Handler();
        this.loaderTask = new IconLoaderTask(this, (byte) 0);
        this.contextRef = null;
        this.typedArrayRef = null;
        this.iconArrayResId = 0;
        this.loaderThread = new Thread(this.loaderTask);
        this.cache = cache;
        this.pendingRequests = new ArrayList();
        // The array id is kept so that reloadTypedArray can obtain the same array again later.
        this.iconArrayResId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            // Only a weak reference keeps the TypedArray, so it can be collected; IconLoaderTask
            // then loads it again through reloadTypedArray.
            this.typedArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Recycles the current array if it is still reachable; typedArrayRef itself is not cleared
     * here.
     */
    public final void recycleTypedArray() {
        if (this.typedArrayRef != null) {
            TypedArray typedArray = (TypedArray) this.typedArrayRef.get();
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Recycles the old array before obtaining a fresh one for the stored id; with null resources,
     * the old reference is left in place.
     */
    public final void reloadTypedArray(Resources resources) {
        recycleTypedArray();
        if (resources != null) {
            this.typedArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayResId));
        }
    }
}
