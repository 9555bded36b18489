package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One button per dashboard title, its icon loaded from activity_000_icons off the main thread.
 */
final class DashboardAdapter extends BaseAdapter {
    private final Dashboard_000 dashboard;
    private final IconLoader iconLoader;
    private String[] titles;

    DashboardAdapter(Dashboard_000 dashboard) {
        this.dashboard = dashboard;
        this.iconLoader = new IconLoader(new LruIconCache(dashboard), dashboard);
        this.titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
    }

    /**
     * Reads the titles again, so the buttons follow the resources.
     */
    void refresh(Activity activity) {
        titles = activity.getResources().getStringArray(R.array.activity_000_titles);
        notifyDataSetChanged();
    }

    void release() {
        // the loader holds its task's lock while it reads the array
        synchronized (iconLoader.loaderTask) {
            iconLoader.pendingRequests.clear();
            iconLoader.recycleTypedArray();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout button = (LinearLayout) convertView;
        if (button == null) {
            button = new LinearLayout(dashboard);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER_HORIZONTAL);
            button.addView(new ImageView(dashboard));
            TextView label = new TextView(dashboard);
            label.setGravity(Gravity.CENTER_HORIZONTAL);
            button.addView(label);
        }
        ImageView icon = (ImageView) button.getChildAt(0);
        ((TextView) button.getChildAt(1)).setText(titles[position]);
        // The icon is set only while the view still waits for this position.
        icon.setImageDrawable(null);
        icon.setTag(Integer.valueOf(position));
        IconRequest request = new IconRequest(iconLoader, (byte) 0);
        request.iconId = position;
        request.callback = new ImageTagCallback(icon, position);
        synchronized (iconLoader.loaderTask) {
            iconLoader.pendingRequests.add(request);
        }
        // A thread runs once, so each request gets a thread of its own; the task drains the whole
        // queue, one run at a time.
        if (iconLoader.loaderThread.getState() != Thread.State.NEW) {
            iconLoader.loaderThread = new Thread(iconLoader.loaderTask);
        }
        iconLoader.loaderThread.start();
        return button;
    }
}
