/*
 * Answers every HTML image request with RssAdapter's shared placeholder drawable, which starts out
 * as a transparent color.
 */
package com.mivorio.dev130378.app167669;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class PlaceholderImageGetter implements Html.ImageGetter {
  @Override
  public Drawable getDrawable(final String source) {
    return (RssAdapter.placeholderDrawable);
  }
}
