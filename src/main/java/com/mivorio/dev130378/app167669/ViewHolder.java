/*
 * Holds one list row's subviews and the id of the entry last bound to it; it is stored as the row
 * view's tag.
 */
package com.mivorio.dev130378.app167669;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
  protected ViewHolder() {
    titleView = null;
    descriptionView = null;
    dateView = null;
    thumbnailView = null;
    entryId = 0;
  }

  TextView titleView;
  TextView descriptionView;
  TextView dateView;
  ImageView thumbnailView;
  int entryId;
}
