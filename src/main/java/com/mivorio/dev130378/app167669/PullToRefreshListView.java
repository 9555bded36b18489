package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with one header row that asks the user to pull down. Pulling the list down from its
 * top by more than the header's height calls the OnRefreshListener; the header then reads
 * "Refreshing" until onRefreshComplete().
 */
public class PullToRefreshListView extends FrameLayout {
	/** Told when the user pulls the list down to refresh it. */
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final ListView listView;
	private final TextView header;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		header = new TextView(context);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		header.setPadding(padding, padding, padding, padding);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.pull_to_refresh);
		listView.addHeaderView(header, null, false);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Shows the refreshing state. */
	public void setRefreshing() {
		refreshing = true;
		header.setText(R.string.refreshing);
	}

	/** Ends the refreshing state. */
	public void onRefreshComplete() {
		refreshing = false;
		header.setText(R.string.pull_to_refresh);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			boolean atTop = listView.getFirstVisiblePosition() == 0
					&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0);
			downY = atTop ? ev.getY() : -1;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			if (downY >= 0 && ev.getY() - downY > Math.max(header.getHeight(), 1) && !refreshing && listener != null) {
				setRefreshing();
				listener.onRefresh();
			}
			downY = -1;
		}
		return super.dispatchTouchEvent(ev);
	}
}
