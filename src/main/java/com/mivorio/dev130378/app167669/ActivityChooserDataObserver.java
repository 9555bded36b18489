/*
 * Forwards each data-set change it observes to the owning ActivityChooserView, which then runs
 * updateAppearance.
 */
package com.mivorio.dev130378.app167669;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {

    final ActivityChooserView view;

    ActivityChooserDataObserver(ActivityChooserView activitychooserview) {
        this.view = activitychooserview;
    }

    @Override
    public final void onChanged() {
        super.onChanged();
        // Runs after the base DataSetObserver handling; invalidation is not overridden and gets
        // only the base behaviour.
        view.updateAppearance();
    }
}
