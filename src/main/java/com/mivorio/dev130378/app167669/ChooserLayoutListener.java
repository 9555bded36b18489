package com.mivorio.dev130378.app167669;

import android.view.ViewTreeObserver;

final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ActivityChooserView chooserView;

    ChooserLayoutListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    /**
     * Runs on every global layout pass. Nothing happens unless isShowingPopup() is true; then the
     * popup from getListPopupWindow() follows whether this view is shown.
     */
    @Override
    public void onGlobalLayout() {
        if (chooserView.isShowingPopup()) {
            if (!chooserView.isShown()) {
                chooserView.getListPopupWindow().dismiss();
            } else {
                chooserView.getListPopupWindow().show();
                if (chooserView.provider != null) {
                    chooserView.provider.subUiVisibilityChanged(true);
                }
            }
        }
    }
}
