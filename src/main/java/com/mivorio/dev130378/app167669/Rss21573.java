/*
 * Shows one RSS feed, with its URL taken from a string resource, in a pull-to-refresh list built
 * on RSSActivityBase. The class supplies the hooks the base class calls: feed URL, row layout,
 * list view and adapter access, refresh indicator, and the activity that opens an entry. onCreate
 * sets up the list view before calling super.onCreate. Click positions are corrected by offset
 * before they are passed on. The list's scroll state is saved in the instance-state bundle and
 * reapplied in onResume.
 */
package com.mivorio.dev130378.app167669;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss21573 extends RSSActivityBase implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Static, so one helper serves every instance; it is only asked about the "button_grid"
	 * setting.
	 */
	private static HomeAsUpHelper gridPreferences = new HomeAsUpHelper();
	
	private PullToRefreshListView mPullRefreshListView;
	
	private boolean refreshEnabled = true;
	private boolean mediaEnabled = false;

	ViewMode viewMode = ViewMode.SHOW_RSS_CONTENT;
	
	private Parcelable listState = null;

	// Correction added to the positions reported by the list view
	private int offset = 0;

	/**
	 * Selects the row look: 0 gives plain rows with a colored divider, and 1 gives card rows with
	 * no divider.
	 */
	private int layoutStyle = 0;

	@Override
	protected final ViewMode getViewMode() {
		return viewMode;
	}
	
	@Override
	protected final void setListAdapter(RssAdapter adapter) {
		String msg = "setAdapter: " + adapter;
		if (mPullRefreshListView != null) {
			ListView listView = mPullRefreshListView.getRefreshableView();
			msg = "setAdapter: ListView: " + listView;
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Rss21573_rss_feed_url);
	}

	@Override
	protected final boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	@Override
	protected final boolean isMediaEnabled() {
		return mediaEnabled;
	}

	@Override
	protected final int getRowLayout() {
		// Media rows are chosen when refresh or media is enabled. With refreshEnabled true and
		// layoutStyle 0, this returns rss_media_entry_row.
		return (refreshEnabled || mediaEnabled) ? (layoutStyle == 1 ? R.layout.rss_media_entry_row_card
				: R.layout.rss_media_entry_row)
				: (layoutStyle == 1 ? R.layout.rss_entry_row_card
						: R.layout.rss_entry_row);
	}

	@Override
	protected final ListView getListView() {
		return mPullRefreshListView != null ? mPullRefreshListView
				.getRefreshableView() : null;
	}

	@Override
	protected final RssAdapter getListAdapter() {
		RssAdapter adapter = null;
		if (mPullRefreshListView != null) {
			ListView listView = mPullRefreshListView.getRefreshableView();
			String msg = "getAdapter: ListView: " + listView;
			if (listView != null) {
				// The cast requires the ListView to have wrapped the adapter in a
				// HeaderViewListAdapter, which a ListView does when it has header or footer views.
				adapter = (RssAdapter) ((HeaderViewListAdapter) listView
						.getAdapter()).getWrappedAdapter();
			}
		}
		return adapter;
	}

	@Override
	protected final void showRefreshing() {
		if (mPullRefreshListView != null) {
			mPullRefreshListView.setRefreshing();
		}
	}

	@Override
	protected final void hideRefreshing() {
		if (mPullRefreshListView != null) {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected final Class getContentActivityClass() {
		return RSSClassicContentActivity.class;
	}

	@Override
	protected final boolean isGridButtonEnabled() {
		return gridPreferences.shouldUseHomeAsUp(this, "button_grid");
	}

	@Override
	protected final Intent createSelfIntent() {
		return ActionBarHelper.createIntent(this, Rss21573.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rss_list_rss21573);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		String msg = "mPullRefreshListView: " + mPullRefreshListView;

		// Shift positions passed on from the click listeners by one
		offset--;

		if (mPullRefreshListView != null) {
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView
					.setOnRefreshListener(new Rss21573RefreshListener(this));

			ListView listView = mPullRefreshListView.getRefreshableView();
			if (listView != null) {
				listView.setFooterDividersEnabled(false);
				// Style 0 draws a 2-pixel divider in list_divider_color; style 1 removes dividers,
				// so the cards supply their own spacing.
				if (layoutStyle == 0) {
					listView.setDivider(new ColorDrawable(getResources()
							.getColor(R.color.list_divider_color)));
					listView.setDividerHeight(2);
				} else if (layoutStyle == 1) {
					listView.setDivider(null);
					listView.setDividerHeight(0);
				}
				listView.setOnItemLongClickListener(this);
				listView.setOnItemClickListener(this);
			}
		}
		// Called last, so the list view, listeners and refresh listener are already in place when
		// the base class's onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		menuInflater.inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		String msg = "onListItemClick: " + position;

		// With offset set to -1 in onCreate, a tap at reported position 3 shows entry 2.
		showTrackInfo(position + offset);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int position,
			long id) {
		onEntryLongClick(position + offset);
		// Returning true consumes the long press, so no click is delivered for the same touch.
		return true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The state is held in a field and applied in onResume, where it is cleared so it is
		// restored only once.
		listState = savedInstanceState
				.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		if (listState != null) {
			if (mPullRefreshListView != null) {
				mPullRefreshListView.getRefreshableView()
						.onRestoreInstanceState(listState);
			}
			listState = null;
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mPullRefreshListView != null) {
			listState = mPullRefreshListView.getRefreshableView()
					.onSaveInstanceState();
		}
		// listState is null when there is no list view, and a null value is stored in that case.
		outState.putParcelable("listState",
				listState);
		Parcelable savedState = listState;
	}

}
