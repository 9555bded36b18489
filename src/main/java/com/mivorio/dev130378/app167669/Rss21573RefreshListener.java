package com.mivorio.dev130378.app167669;

/**
 * Refreshes the Rss21573 feed when its list is pulled down.
 */
final class Rss21573RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final Rss21573 activity;

	Rss21573RefreshListener(Rss21573 activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshFeed();
	}
}
