package com.mivorio.dev130378.app167669;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    /**
     * Runs on every global layout pass. Nothing happens unless c() is true; then f() follows
     * whether this view is shown.
     */
    @Override
    public void onGlobalLayout() {
        if (chooserView.c()) {
            if (!chooserView.isShown()) {
                chooserView.f().dismiss();
            } else {
                chooserView.f().show();
                if (chooserView.provider != null) {
                    chooserView.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
