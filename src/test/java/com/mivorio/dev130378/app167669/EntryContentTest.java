package com.mivorio.dev130378.app167669;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.mivorio.dev130378.app167669.host.LocalServer;
import com.mivorio.dev130378.app167669.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Reading an entry: the pager of entries opened from a feed screen, and its links. */
@RunWith(RobolectricTestRunner.class)
public class EntryContentTest {

	/** The HTML of the page that the pager shows. */
	private static WebView shownPage(WebViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getLeft() == pager.getScrollX())
				return (WebView) page.findViewById(R.id.entry_content);
		}
		throw new AssertionError("no page shown");
	}

	@Test
	public void entriesPageAndLinksOpenOutside() throws Exception {
		try (LocalServer server = FeedTests.startServer()) {
			Phone phone = new Phone().start().tap("Accept").tap("RSS News").tap("Second RSS entry");
			WebViewPager pager = (WebViewPager) phone.activity().findViewById(R.id.pager);
			assertTrue(shadowOf(shownPage(pager)).getLastLoadDataWithBaseURL().data.contains("The second entry of the RSS feed."));
			// a swipe back to the first entry
			phone.swipe("right");
			WebView first = shownPage(pager);
			assertTrue(shadowOf(first).getLastLoadDataWithBaseURL().data.contains("The <b>first</b> entry"));
			assertEquals("http://localhost:8765/feeds/rss-1.html", shadowOf(first).getLastLoadDataWithBaseURL().baseUrl);

			// a tapped link goes to another app; with none for it, it loads in the page
			String link = "http://localhost:8765/feeds/rss-2.html";
			Intent view = phone.tap("Next").sent.get(0);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(link, view.getDataString());
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
			phone.tap("Next");
			assertEquals(link, shadowOf(first).getLastLoadedUrl());

			// a long press in the list opens the entry's link, and says so when nothing can
			phone.activity().finish();
			String screen = phone.settle().tap("long:First RSS entry").screen();
			assertTrue(screen, screen.contains("[toast] " + RuntimeEnvironment.getApplication().getString(R.string.failed_to_open_url)));
		}
	}
}
