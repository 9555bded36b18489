package com.mivorio.dev130378.app167669;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One entry: its title, date and HTML content in an ExtendedWebView, with the entry's link as the
 * base URL; links go through ContentWebViewClient. A spinner shows while the page loads.
 */
public final class RSSContentFragment extends Fragment {
	boolean pageLoading;
	private View progress;

	/** SHOW_RSS_CONTENT, the only mode, shows the entry's own HTML. */
	static RSSContentFragment newInstance(String title, String link, String content, String date, ViewMode mode) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("link", link);
		args.putString("content", content);
		args.putString("date", date);
		RSSContentFragment fragment = new RSSContentFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rss_content_page, container, false);
		progress = view.findViewById(R.id.page_progress);
		ExtendedWebView webView = (ExtendedWebView) view.findViewById(R.id.entry_content);
		webView.setWebViewClient(new ContentWebViewClient(this));
		Bundle args = getArguments();
		String html = "<h2>" + args.getString("title") + "</h2><p><small>" + args.getString("date") + "</small></p>"
				+ args.getString("content");
		webView.loadDataWithBaseURL(args.getString("link"), html, "text/html", "utf-8", null);
		return view;
	}

	void onPageLoadStarted() {
		progress.setVisibility(View.VISIBLE);
	}

	void onPageLoadFinished() {
		progress.setVisibility(View.GONE);
	}
}
