/*
 * Decodes an entry's thumbnail on a background thread by opening its content URI through the
 * adapter's ContentResolver. On the UI thread it caches a decoded bitmap in RssAdapter's shared
 * map, then shows it or the default image. That happens only if the ImageView still exists and its
 * tag is still this task, so a row that was recycled in the meantime is left alone.
 */
package com.mivorio.dev130378.app167669;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask {

  /**
   * Held weakly so a pending load does not keep a discarded row view alive.
   */
  private final WeakReference imageViewRef;
  private Uri uri;
  final RssAdapter adapter;

  public ThumbnailLoadTask(final RssAdapter adapter, final ImageView view) {
    this.adapter = adapter;
    imageViewRef = new WeakReference(view);
  }

  private Bitmap loadBitmap(final Uri... params) {
    // Stored so onPostExecute can build the cache key; any failure to open or decode leaves the
    // bitmap null.
    uri = params[0];
    Bitmap bitmap = null;
    try {
      final InputStream input = adapter.context.getContentResolver().openInputStream(uri);
      final BufferedInputStream bis = new BufferedInputStream(input, 4096);
      bitmap = BitmapFactory.decodeStream(bis);
      bis.close();
      input.close();
    } catch (final Exception e) {
    }
    return bitmap;
  }

  @Override
  protected Object doInBackground(final Object[] params) {
    return loadBitmap((Uri[]) params);
  }

  @Override
  protected void onPostExecute(final Object result) {
    final Bitmap bitmap = (Bitmap) result;
    if (bitmap != null) {
      // Cached before the view check, so a bitmap loaded for a recycled row still serves the next
      // bind of that entry.
      RssAdapter.bitmapCache.put(uri.toString(), new SoftReference(bitmap));
    }

    if (imageViewRef != null) {
      final ImageView imageView = (ImageView) imageViewRef.get();
      if (imageView != null && this == (ThumbnailLoadTask) imageView.getTag()) {
        if (bitmap != null) {
          imageView.setImageBitmap(bitmap);
        } else {
          imageView.setImageResource(R.drawable.rss_feed_default);
        }
        imageView.setTag(null);
      }
    }
  }
}
