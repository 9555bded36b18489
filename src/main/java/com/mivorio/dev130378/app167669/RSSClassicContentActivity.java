package com.mivorio.dev130378.app167669;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * Pages through a channel's entries, one RSSContentFragment each, starting at the tapped one.
 * Extras: CHANNEL_ID, POSITION, VIEW_MODE and PARENT, the intent of the list screen for Up.
 */
public final class RSSClassicContentActivity extends SherlockFragmentActivity {
	ViewMode displayMode = ViewMode.SHOW_RSS_CONTENT;
	private Cursor cursor;

	/** The HTML to show for the cursor's entry: its content, else its description, else its summary. */
	public static String getContent(Cursor cursor) {
		for (String column : new String[] { "content", "description", "summary" }) {
			String html = cursor.getString(cursor.getColumnIndexOrThrow(column));
			if (html != null && !html.equals(""))
				return html;
		}
		return "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_content);
		Intent intent = getIntent();
		displayMode = ViewMode.valueOf(intent.getStringExtra("VIEW_MODE"));
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, true);
			ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getThemeId(this));
		}
		cursor = RSSActivityBase.queryEntries(this, intent.getLongExtra("CHANNEL_ID", 0));
		WebViewPager pager = (WebViewPager) findViewById(R.id.pager);
		pager.setAdapter(new EntryFragmentAdapter(this, this, getSupportFragmentManager(), cursor));
		pager.setCurrentItem(intent.getIntExtra("POSITION", 0));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			startActivity((Intent) getIntent().getParcelableExtra("PARENT"));
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		cursor.close();
		super.onDestroy();
	}
}
