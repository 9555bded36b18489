/*
 * IconReadyCallback that sets the icon on an ImageView only while the view's tag is still the
 * Integer this callback was made for, so a view reused for another item does not get a stale icon.
 */
package com.mivorio.dev130378.app167669;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageTagCallback implements IconReadyCallback {
    private final int tagId;
    private final SoftReference imageViewRef;

    public ImageTagCallback(ImageView view, int tagId) {
        // A SoftReference lets the view be collected; a collected view simply receives nothing.
        this.imageViewRef = new SoftReference(view);
        this.tagId = tagId;
    }

    @Override
    public final void onIconReady(Drawable d) {
        ImageView view = (ImageView) this.imageViewRef.get();
        if (view != null) {
            // Only set the icon if the view still waits for this one
            Object viewTag = view.getTag();
            if (viewTag != null && (viewTag instanceof Integer) && ((Integer) viewTag).intValue() == this.tagId) {
                // Clearing the tag makes any later delivery for the same id skip this view.
                view.setTag(null);
                view.setImageDrawable(d);
            }
        }
    }
}
