/*
 * Names the content URI of the feed provider's channels table, plus the standard column names from
 * BaseColumns.
 */
package com.mivorio.dev130378.app167669;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsColumns implements BaseColumns {
  public static final Uri CONTENT_URI = Uri
    .parse("content://com.mivorio.dev130378.app167669.provider.RSSFeed/channels");
}
