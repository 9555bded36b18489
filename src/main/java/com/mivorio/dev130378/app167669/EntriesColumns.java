/*
 * Names the feed provider's entries and entry-list content URIs; RssAdapter appends an entry id to
 * ENTRIES_URI to build thumbnail cache keys and load URIs.
 */
package com.mivorio.dev130378.app167669;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesColumns implements BaseColumns {
  public static final Uri ENTRIES_URI = Uri.parse("content://com.mivorio.dev130378.app167669.provider.RSSFeed/entries");
  public static final Uri ENTRIES_LIST_URI = Uri
    .parse("content://com.mivorio.dev130378.app167669.provider.RSSFeed/entrieslist");
}
