package com.mivorio.dev130378.app167669;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

/**
 * A feed screen: lists the entries of the channel stored for getFeedUrl(), fetches the feed
 * through RssService when the channel is stale or the user refreshes, and follows the service's
 * FEED_STARTING and FEED_PROCESSED broadcasts. A tap opens the entry in getContentActivityClass(),
 * a long press opens its link.
 */
public abstract class RSSActivityBase extends SherlockActivity {
	static final String FEED_STARTING = "com.mivorio.dev130378.app167669.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "com.mivorio.dev130378.app167669.intent.action.FEED_PROCESSED";
	/** A channel last fetched longer ago than this is fetched when its screen opens. */
	private static final long STALE_AFTER_MS = 60 * 60 * 1000L;

	private long channelId;
	private Cursor cursor;

	private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getFeedUrl().equals(intent.getStringExtra("URL"))) {
				if (intent.getBooleanExtra("STARTING", false))
					showRefreshing();
				else
					hideRefreshing();
			}
		}
	};

	protected abstract ViewMode getViewMode();

	protected abstract void setListAdapter(RssAdapter adapter);

	protected abstract String getFeedUrl();

	protected abstract boolean isRefreshEnabled();

	protected abstract boolean isMediaEnabled();

	protected abstract int getRowLayout();

	protected abstract ListView getListView();

	protected abstract RssAdapter getListAdapter();

	protected abstract void showRefreshing();

	protected abstract void hideRefreshing();

	protected abstract Class getContentActivityClass();

	protected abstract boolean isGridButtonEnabled();

	protected abstract Intent createSelfIntent();

	/** A channel's entries, newest first, with the columns the list and the entry pages read. */
	static Cursor queryEntries(Context context, long channelId) {
		return context.getContentResolver().query(EntriesColumns.ENTRIES_LIST_URI,
				new String[] { "_id", "title", "summary", "description", "content", "link", "pubdate", "thumb",
						"media_link" },
				"channel_id=?", new String[] { String.valueOf(channelId) }, "pubdate DESC, _id");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, isGridButtonEnabled());
			ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getThemeId(this));
		}
		channelId = findChannel(getFeedUrl());
		cursor = queryEntries(this, channelId);
		RssAdapter adapter = new RssAdapter(this, cursor, getListView(), getRowLayout(), (byte) 1);
		// the pull-to-refresh list has a header row above the entries
		adapter.hasHeaderView = true;
		setListAdapter(adapter);

		IntentFilter filter = new IntentFilter(FEED_STARTING);
		filter.addAction(FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(feedReceiver, filter);

		String lastRefresh = getSharedPreferences("com.mivorio.dev130378.app167669.RssRefreshDates", MODE_PRIVATE)
				.getString(String.valueOf(channelId), null);
		Date last = lastRefresh == null ? null : DateFormatter.parseDate(lastRefresh);
		if (last == null || System.currentTimeMillis() - last.getTime() > STALE_AFTER_MS)
			refreshFeed();
	}

	/** The id of the channel row for the feed URL, made if there is none. */
	private long findChannel(String url) {
		Cursor c = getContentResolver().query(ChannelsColumns.CONTENT_URI, new String[] { "_id" }, "link=?",
				new String[] { url }, null);
		try {
			if (c.moveToFirst())
				return c.getLong(0);
		} finally {
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put("link", url);
		return ContentUris.parseId(getContentResolver().insert(ChannelsColumns.CONTENT_URI, values));
	}

	/** Fetches the feed again; the list follows the stored entries. */
	final void refreshFeed() {
		showRefreshing();
		startService(new Intent(this, RssService.class).putExtra("CHANNEL_ID", channelId)
				.putExtra("URL", getFeedUrl()).putExtra("MEDIA_SUPPORT", isMediaEnabled()));
	}

	/** Opens the entry at the position among the entries. */
	protected final void showTrackInfo(int position) {
		startActivity(new Intent(this, getContentActivityClass()).putExtra("CHANNEL_ID", channelId)
				.putExtra("POSITION", position).putExtra("VIEW_MODE", getViewMode().name())
				.putExtra("PARENT", createSelfIntent()));
	}

	/** Opens the entry's link in a browser. */
	protected final void onEntryLongClick(int position) {
		if (cursor.moveToPosition(position)) {
			try {
				IntentHelper.openUrl(this, cursor.getString(cursor.getColumnIndexOrThrow("link")));
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, R.string.failed_to_open_url, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem refresh = menu.findItem(R.id.menu_refresh);
		if (refresh != null)
			refresh.setVisible(isRefreshEnabled());
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			refreshFeed();
			return true;
		}
		return ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(feedReceiver);
		cursor.close();
		super.onDestroy();
	}
}
