/*
 * IconCache backed by a Picasso LruCache of bitmaps, keyed by the icon id as a decimal string.
 * Drawables are stored as bitmaps and wrapped in a new BitmapDrawable on each read, using the
 * context's resources. The context is held weakly, so reads return null once it is collected.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache implements IconCache {
    private final LruCache lruCache;
    private WeakReference contextRef = null;

    public LruIconCache(Context context) {
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final boolean hasIcon(int iconId) {
        // Keys are Integer.toString(iconId), so id 42 maps to "42"; putIcon and getIcon build keys
        // the same way.
        return this.lruCache.get(Integer.toString(iconId)) != null;
    }

    @Override
    public final void putIcon(int iconId, Drawable icon) {
        Bitmap sourceBitmap;
        if (icon instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is stored, without drawing.
            sourceBitmap = ((BitmapDrawable) icon).getBitmap();
        } else {
            // Render other drawables into a bitmap of at least 1x1
            int width = icon.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = icon.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(sourceBitmap);
            // setBounds changes the drawable's own bounds to the bitmap size, and they remain
            // changed after this call.
            icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            icon.draw(canvas);
        }
        // getBitmap can return null for a BitmapDrawable without a bitmap; nothing is stored then.
        if (sourceBitmap != null) {
            this.lruCache.set(Integer.toString(iconId), sourceBitmap);
        }
    }

    @Override
    public final Drawable getIcon(int iconId) {
        // A missing bitmap and a collected context both give null, which IconLoaderTask treats as
        // not cached.
        Bitmap bitmap = this.lruCache.get(Integer.toString(iconId));
        Context refedContext = null;
        if (this.contextRef != null) {
            refedContext = (Context) this.contextRef.get();
        }
        Resources res = null;
        if (refedContext != null) {
            res = refedContext.getResources();
        }
        Drawable result = null;
        if (bitmap != null) {
            if (res != null) {
                result = new BitmapDrawable(res, bitmap);
            }
        }
        return result;
    }
}
