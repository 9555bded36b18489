package com.mivorio.dev130378.app167669;

/**
 * Refreshes the Rss22619 feed when its list is pulled down.
 */
final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
	private final Rss22619 activity;

	RefreshListener(Rss22619 activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.refreshFeed();
	}
}
