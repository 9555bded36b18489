package com.mivorio.dev130378.app167669;

/**
 * How an entry opens: SHOW_RSS_CONTENT shows the entry's own HTML from the feed.
 */
enum ViewMode {
	SHOW_RSS_CONTENT
}
