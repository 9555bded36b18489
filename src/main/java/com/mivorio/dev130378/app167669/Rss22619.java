/*
 * Shows the feed configured by R.string.Rss22619_rss_feed_url in a pull-to-refresh list, and
 * answers RSSActivityBase's hooks with this screen's settings and views. onCreate finds the
 * PullToRefreshListView, styles its dividers and registers this activity as click and long-click
 * listener. Only then does it call super.onCreate, so the hooks that read refreshList already see
 * the real list. Clicks are turned into entry indexes through headerCount before they reach
 * showTrackInfo or onEntryLongClick. The list's scroll position survives recreation through the
 * "listState" bundle key: it is saved in onSaveInstanceState and applied once in onResume.
 */
package com.mivorio.dev130378.app167669;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

public class Rss22619 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * While this stays true, getRowLayout picks a media row layout whatever mediaSupport holds.
     */
    private boolean pullToRefreshEnabled = true;
    private boolean mediaSupport = false;
    ViewMode displayMode = ViewMode.SHOW_RSS_CONTENT;
    private Parcelable listState = null;
    /**
     * Starts at 0 and becomes -1 in onCreate; it is added to every clicked position.
     */
    private int headerCount = 0;
    /**
     * 0 gives the plain rows and a 2 px coloured divider, and 1 gives the card rows with no
     * divider; any other value keeps the list's default divider and the non-card rows.
     */
    private int layoutStyle = 0;
    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static HomeAsUpHelper gridHelper = new HomeAsUpHelper();
    private PullToRefreshListView refreshList;

    @Override
    protected final ViewMode getViewMode() { return displayMode; }

    @Override
    protected final void setListAdapter(RssAdapter adapter) {
        if (refreshList != null) {
            ListView list = refreshList.getRefreshableView();
            if (list != null)
                list.setAdapter(adapter);
        }
    }
    @Override
    protected final String getFeedUrl() { return getString(R.string.Rss22619_rss_feed_url); }
    @Override
    protected final boolean isRefreshEnabled() { return pullToRefreshEnabled; }
    @Override
    protected final boolean isMediaEnabled() { return mediaSupport; }
    @Override
    protected final int getRowLayout() {
        // Example: with the field defaults (refresh on, layoutStyle 0) this returns
        // R.layout.rss_media_entry_row.
        if (pullToRefreshEnabled || mediaSupport)
            return layoutStyle == 1 ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row;
        return layoutStyle == 1 ? R.layout.rss_entry_row_card : R.layout.rss_entry_row;
    }
    @Override
    protected final ListView getListView() { return refreshList != null ? refreshList.getRefreshableView() : null; }

    @Override
    protected final RssAdapter getListAdapter() {
        if (refreshList != null) {
            ListView list = refreshList.getRefreshableView();
            if (list != null) {
                // The cast assumes ListView has wrapped the adapter in a HeaderViewListAdapter,
                // which it does when header or footer views exist. The RssAdapter is the
                // wrapped one.
                HeaderViewListAdapter adapter = (HeaderViewListAdapter)list.getAdapter();
                return (RssAdapter)adapter.getWrappedAdapter();
            }
        }
        return null;
    }

    @Override
    protected final void hideRefreshing() {
        if (refreshList != null)
            refreshList.onRefreshComplete();
    }

    @Override
    protected final void showRefreshing() {
        if (refreshList != null)
            refreshList.setRefreshing();
    }

    @Override
    protected final Class getContentActivityClass() { return RSSClassicContentActivity.class; }
    @Override
    protected final boolean isGridButtonEnabled() { return gridHelper.shouldUseHomeAsUp(this, "button_grid"); }
    @Override
    protected final Intent createSelfIntent() { return ActionBarHelper.createIntent(this, Rss22619.class); }

    @Override
    public void onCreate(Bundle icicle) {
        setContentView(R.layout.rss_list_rss22619);

        // Every hook checks refreshList for null, so a layout without pull_refresh_list makes the
        // list hooks do nothing or return null.
        refreshList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);

        // offset click positions by the list header
        headerCount--;

        if (refreshList != null) {
            refreshList.setOnRefreshListener(new RefreshListener(this));

            ListView list = refreshList.getRefreshableView();
            if (list != null) {
                list.setFooterDividersEnabled(false);
                if (layoutStyle == 0) {
                    Drawable dividerColor = new ColorDrawable(getResources().getColor(R.color.list_divider_color));
                    list.setDivider(dividerColor);
                    list.setDividerHeight(2);
                } else if (layoutStyle == 1) {
                    list.setDivider(null);
                    list.setDividerHeight(0);
                }
                list.setOnItemLongClickListener(this);
                list.setOnItemClickListener(this);
            }
        }
        super.onCreate(icicle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView listView, View view, int position, long id) {
        // With headerCount at -1, a tap on position 1, the first row under the header, shows entry
        // 0.
        showTrackInfo(headerCount + position);
    }

    @Override
    public boolean onItemLongClick(AdapterView listView, View v, int position, long id) {
        onEntryLongClick(headerCount + position);
        // Returning true consumes the long press, so no ordinary click is delivered for it as
        // well.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        // getParcelable returns null when the key is missing, which leaves onResume nothing to
        // restore.
        listState = state.getParcelable("listState");
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onResume() {
        if (listState != null) {
            if (refreshList != null)
                refreshList.getRefreshableView().onRestoreInstanceState(listState);
            // Cleared so the saved position is applied only on the first resume after a restore,
            // not on later ones.
            listState = null;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // save the list's scroll state
        if (refreshList != null)
            listState = refreshList.getRefreshableView().onSaveInstanceState();
        // The value comes fresh from the list whenever refreshList exists, so an older restored
        // value is not saved again.
        state.putParcelable("listState", listState);
    }
}
