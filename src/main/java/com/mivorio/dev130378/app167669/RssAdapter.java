/*
 * Binds feed-entry cursor rows to list rows. newView inflates the row layout and stores its
 * subviews in a ViewHolder tag. bindView then fills in the HTML title, the trimmed summary, the
 * formatted date and an optional thumbnail. Thumbnails come from a static map of soft references
 * keyed by entry URI; on a miss, a ThumbnailLoadTask loads the image and fills that map. When the
 * cursor requeries, onContentChanged records the id of the top visible entry and scrolls back to
 * it, so new rows do not shift what the user was reading.
 */
package com.mivorio.dev130378.app167669;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class RssAdapter extends CursorAdapter {

  protected final LayoutInflater inflater;
  protected Context context;
  protected ListView listView;
  protected boolean hasHeaderView;
  /**
   * Returned for every image in a title's HTML, so images take no visible space.
   */
  protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);
  /**
   * Maps an entry URI string to a SoftReference holding its Bitmap, shared by every adapter.
   * ThumbnailLoadTask adds to it, and entries whose bitmap was collected are removed on lookup; 15
   * is only the initial capacity.
   */
  protected static final ConcurrentHashMap bitmapCache = new ConcurrentHashMap(15);
  static Html.ImageGetter imageGetter = new PlaceholderImageGetter();
  /**
   * When set, newView hides the date view and drops it from the holder, so bindView skips dates.
   */
  protected boolean hideDate;
  protected int idColumn;
  protected int titleColumn;
  protected int linkColumn;
  protected int pubDateColumn;
  protected int summaryColumn;
  protected int thumbColumn;
  protected int mediaLinkColumn;
  protected int contentColumn;
  protected int layoutResId;
  protected int titleViewId;
  protected int descriptionViewId;
  protected int dateViewId;
  protected int thumbnailViewId;
  protected boolean showThumbnail = false;
  protected boolean useMediaLink = false;
  /**
   * Both must be non-zero for newView to resize the thumbnail and its selector.
   */
  protected int thumbWidth = 0;
  protected int thumbHeight = 0;
  protected int thumbGravity = Gravity.CENTER;

  /**
   * Column indexes are resolved once here, so any cursor later swapped in must use the same column
   * layout. The true argument turns on automatic requery, which reaches onContentChanged below.
   */
  public RssAdapter(final Context context, final Cursor c, final ListView listView, int layoutId) {
    super(context, c, true);
    this.context = context;
    inflater = LayoutInflater.from(context);
    layoutResId = layoutId;
    idColumn = c.getColumnIndexOrThrow("_id");
    titleColumn = c.getColumnIndexOrThrow("title");
    summaryColumn = c.getColumnIndexOrThrow("summary");
    linkColumn = c.getColumnIndexOrThrow("link");
    contentColumn = c.getColumnIndexOrThrow("content");
    pubDateColumn = c.getColumnIndexOrThrow("pubdate");
    thumbColumn = c.getColumnIndexOrThrow("thumb");
    mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

    titleViewId = R.id.entry_title;
    descriptionViewId = R.id.entry_description;
    dateViewId = R.id.entry_date;
    this.listView = listView;
    hasHeaderView = false;
    hideDate = false;
  }

  /**
   * Same setup as the other constructor, but it also turns thumbnails on and binds them to the
   * thumbnail view id.
   */
  public RssAdapter(final Context context, final Cursor c, final ListView listView, int layoutId,
                    final byte thumbnailFlag) {
    super(context, c, true);
    this.context = context;
    inflater = LayoutInflater.from(context);
    layoutResId = layoutId;
    idColumn = c.getColumnIndexOrThrow("_id");
    titleColumn = c.getColumnIndexOrThrow("title");
    summaryColumn = c.getColumnIndexOrThrow("summary");
    linkColumn = c.getColumnIndexOrThrow("link");
    contentColumn = c.getColumnIndexOrThrow("content");
    pubDateColumn = c.getColumnIndexOrThrow("pubdate");
    thumbColumn = c.getColumnIndexOrThrow("thumb");
    mediaLinkColumn = c.getColumnIndexOrThrow("media_link");

    titleViewId = R.id.entry_title;
    descriptionViewId = R.id.entry_description;
    dateViewId = R.id.entry_date;
    thumbnailViewId = R.id.thumbnail;
    showThumbnail = true;
    this.listView = listView;
    hasHeaderView = false;
    hideDate = false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see android.widget.CursorAdapter#onContentChanged()
   */
  @Override
  protected void onContentChanged() {
    // Gather information about what we're currently looking at
    int saveFirstVisibleId = -1;
    // Without a header this is the list position of the top row. With a header it is decremented,
    // so -1 means the header is on top and no id is saved.
    int saveFirstVisibleItem = 0;
    final int firstVisible;
    if (listView != null) {
      firstVisible = listView.getFirstVisiblePosition();
      saveFirstVisibleItem = firstVisible;
      if (hasHeaderView) {
        saveFirstVisibleItem--;
      }
      if (saveFirstVisibleItem >= 0) {
        final View v = listView.getChildAt(0);
        if (v != null) {
          final ViewHolder tag = (ViewHolder) v.getTag();
          if (tag != null) {
            saveFirstVisibleId = tag.entryId;
          }
        }
      }
    }

    // Requeries the cursor; the saved id and position are compared against the new row order
    // afterwards.
    super.onContentChanged();

    // Restore our position
    if (saveFirstVisibleId != -1 && listView != null) {
      final Cursor c = getCursor();
      if (c != null && !c.isClosed() && c.moveToFirst()) {
        int i = 0;
        do {
          if (c.getInt(idColumn) == saveFirstVisibleId) {
            if (i != saveFirstVisibleItem) {
              // The entry is found at new cursor index i and moved by i minus its old index. For
              // example, with no header and first visible position 3, an entry that was at index 3
              // and now sits at 5 gives 5 - 3 + 3 = 5. The top row's pixel offset is kept so the
              // view does not jump.
              final int newPos = i - saveFirstVisibleItem + listView.getFirstVisiblePosition();
              final View v = listView.getChildAt(0);
              int y = 0;
              if (v != null) {
                y = v.getTop();
              }
              listView.setSelectionFromTop(newPos, y);
            }
            break;
          }
          i++;
        } while (c.moveToNext());
      }
    }
  }

  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {
    if (view == null || cursor == null) {
      return;
    }
    final ViewHolder tag = (ViewHolder) view.getTag();
    if (tag == null) {
      return;
    }

    // Saved on the holder so onContentChanged can find which entry a recycled row currently shows.
    tag.entryId = cursor.getInt(idColumn);

    if (showThumbnail && tag.thumbnailView != null) {
      final ImageView imageView = (ImageView) tag.thumbnailView;
      if (imageView != null && cursor != null) {
        // Clearing the tag detaches any earlier ThumbnailLoadTask from this recycled view, because
        // a task only sets its image while the tag still refers to it.
        imageView.setTag(null);
        try {
          final Uri uri = ContentUris.withAppendedId(EntriesColumns.ENTRIES_URI, cursor.getInt(idColumn));
          if (uri != null) {
            final String key = uri.toString();
            final SoftReference bitmapRef = (SoftReference) bitmapCache.get(key);
            Bitmap bitmap = null;
            if (bitmapRef != null) {
              bitmap = (Bitmap) bitmapRef.get();
              if (bitmap == null) {
                bitmapCache.remove(key);
              }
            }
            if (bitmap != null) {
              imageView.setImageBitmap(bitmap);
              imageView.setTag(null);
            } else {
              // The media link is preferred when useMediaLink is set and the link is non-empty,
              // then the thumb column. These URLs only decide whether a thumbnail exists; the task
              // itself reads the entry URI.
              String url = null;
              if (useMediaLink) {
                url = cursor.getString(mediaLinkColumn);
              }
              if (url == null || url.equals("")) {
                url = cursor.getString(thumbColumn);
              }
              if (url == null || url.equals("")) {
                imageView.setImageResource(R.drawable.rss_feed_default);
              } else {
                imageView.setImageBitmap(null);
                final ThumbnailLoadTask task = new ThumbnailLoadTask(this, imageView);
                imageView.setTag(task);
                // The tag is set before execute, so the task's identity check in onPostExecute
                // matches unless the row is rebound first.
                task.execute(new Uri[] { uri });
              }
            }
          }
        } catch (final Exception e) {
        }
      }
    }

    String s;
    if (tag.titleView != null) {
      s = cursor.getString(titleColumn);
      if (s != null) {
        tag.titleView.setText(Html.fromHtml(s, imageGetter, null));
      } else {
        tag.titleView.setText("");
      }
    }

    if (tag.descriptionView != null) {
      s = cursor.getString(summaryColumn);
      // The summary is hidden when it is null, empty or identical to the title.
      if (s != null && !s.equals(cursor.getString(titleColumn)) && !s.equals("")) {
        // strip leading whitespace
        final String regex = "^\\s+";
        s = s.replaceAll(regex, "");
        tag.descriptionView.setText(s);
        if (tag.descriptionView.getVisibility() != View.VISIBLE) {
          tag.descriptionView.setVisibility(View.VISIBLE);
        }
      } else {
        tag.descriptionView.setVisibility(View.GONE);
      }
    }

    if (tag.dateView != null) {
      final String dateString = cursor.getString(pubDateColumn);
      if (dateString == null || dateString.equals("")) {
        tag.dateView.setText("");
        // An empty date clears the text and ends binding; dates are the last field bound.
        return;
      }
      final Date d = DateFormatter.parseDate(dateString);

      final Date today = new Date();
      if (d != null) {
        final String date = DateFormatter.formatDate(d, today);
        tag.dateView.setText(date);
        tag.dateView.setVisibility(View.VISIBLE);
      } else {
        tag.dateView.setText("");
      }
    }
  }

  @Override
  public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
    final View view = inflater.inflate(layoutResId, parent, false);
    if (view == null) {
      return view;
    }

    final ViewHolder h = new ViewHolder();
    h.titleView = (TextView) view.findViewById(titleViewId);
    h.descriptionView = (TextView) view.findViewById(descriptionViewId);
    h.dateView = (TextView) view.findViewById(dateViewId);
    if (hideDate) {
      if (h.dateView != null) {
        h.dateView.setVisibility(View.GONE);
      }
      // Nulling the reference makes bindView skip the date for this row.
      h.dateView = null;
    }
    if (showThumbnail) {
      h.thumbnailView = (ImageView) view.findViewById(thumbnailViewId);
    } else {
      h.thumbnailView = null;
    }

    // Gives the thumbnail and the optional selector overlay the same fixed, centered size,
    // replacing any sizes set in the layout.
    if (thumbWidth != 0 && thumbHeight != 0 && h.thumbnailView != null) {
      h.thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
      final ImageView selector = (ImageView) view.findViewById(R.id.thumbnail_selector);
      if (selector != null) {
        selector.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
      }
    }

    view.setTag(h);

    return view;
  }
}
