/*
 * Turns each cursor row into a pager page by reading title, link, content and pubdate, formatting
 * the date against the current time, and building an RSSContentFragment from those values and the
 * activity's current display mode.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class EntryFragmentAdapter extends CursorPagerAdapter {
  final RSSClassicContentActivity activity;

  public EntryFragmentAdapter(final RSSClassicContentActivity activity, final Context context, final FragmentManager fm, Cursor cursor) {
    super(context, fm, cursor);
    this.activity = activity;
  }

  @Override
  public Fragment createFragment(final Cursor cursor) {
    final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
    final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

    String content = RSSClassicContentActivity.getContent(cursor);

    String date = "";
    String dateString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
    // A null, empty or unparseable pubdate leaves the date as an empty string, so the fragment
    // always receives a non-null date.
    if (dateString != null && !dateString.equals("")) {
      final Date d = DateFormatter.parseDate(dateString);

      Date today = new Date();
      if (d != null) {
        date = DateFormatter.formatDate(d, today);
      } else {
        date = "";
      }
    }

    // Fragment is initialized with arguments that are passed on when
    // initialized.
    return (RSSContentFragment.newInstance(title, link, content, date, activity.displayMode));
  }
}
