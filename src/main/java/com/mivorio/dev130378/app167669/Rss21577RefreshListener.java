package com.mivorio.dev130378.app167669;

/**
 * Refreshes the Rss21577 feed when its list is pulled down.
 */
final class Rss21577RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final Rss21577 activity;

	Rss21577RefreshListener(Rss21577 activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshFeed();
	}
}
