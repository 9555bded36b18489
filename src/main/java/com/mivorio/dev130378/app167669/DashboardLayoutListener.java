/*
 * Sets the dashboard grid's column count from its width on the first layout pass that measures it.
 */
package com.mivorio.dev130378.app167669;

import android.content.res.Resources;
import android.view.ViewTreeObserver;
import android.widget.GridView;

/**
 * Without resources, sets the grid's columns from its width once it is laid out.
 */
final class DashboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final Dashboard_000 dashboard;

    DashboardLayoutListener(Dashboard_000 dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onGlobalLayout() {
        GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
        // Until layout gives the grid a width, the listener stays registered.
        if (grid != null && grid.getWidth() > 0) {
            float buttonWidth = 96 * Resources.getSystem().getDisplayMetrics().density;
            // Each column is 96 dp, so a 1080-pixel grid at density 3 gives 1080/288 = 3.75, which
            // makes 3 columns, and never fewer than 1.
            grid.setNumColumns(Math.max(1, (int) (grid.getWidth() / buttonWidth)));
            grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
