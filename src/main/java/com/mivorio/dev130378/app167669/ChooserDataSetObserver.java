/*
 * Passes change and invalidation events it observes on to the chooser view's adapter, after the
 * base DataSetObserver handling, so that adapter's own observers hear them too.
 */
package com.mivorio.dev130378.app167669;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver {
    
    final ActivityChooserView chooserView;
    
    ChooserDataSetObserver(ActivityChooserView chooserView) {
        super();
        this.chooserView = chooserView;
    }
    
    @Override
	public final void onChanged() {
        super.onChanged();
        this.chooserView.adapter.notifyDataSetChanged();
    }
    
    @Override
	public final void onInvalidated() {
        super.onInvalidated();
        this.chooserView.adapter.notifyDataSetInvalidated();
    }
    
}
