/*
 * Builds the share item's view from two buttons and owns a lazily created modal ListPopupWindow
 * fed by ChooserListAdapter. updateAppearance decides which buttons show from the adapter's
 * counts, and showPopupUnchecked sizes the list from that same button state, so appearance should
 * be current before the list opens. While the list is open a global layout listener stays
 * attached, and dismissPopup and detaching remove it. Attaching registers k with the adapter's
 * data model and detaching unregisters it. setDataModel reopens an open list so it reflects the
 * new model.
 */
package com.mivorio.dev130378.app167669;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's view: a button that opens the list of share targets, and a button for the
 * default target once there is more than one.
 */
final class ActivityChooserView extends LinearLayout {
    static final boolean IS_HONEYCOMB = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    ActionProvider provider;
    final ChooserListAdapter adapter;
    final Context context;
    final DataSetObserver k;
    final View defaultActivityButton;
    final View expandActivityButton;
    boolean isSelectingDefaultActivity;
    /**
     * Row limit that setDataModel uses when it reopens a list that was open.
     */
    int initialActivityCount = 4;
    PopupWindow.OnDismissListener onDismissListener;

    private final ChooserViewListener callbacks;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Half the display width in pixels, the widest the list may be; on a 1080-pixel screen that is
     * 540.
     */
    private final int maxPopupWidth;
    private ListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        this.k = new ChooserDataSetObserver(this);
        this.layoutListener = new ChooserLayoutListener(this);
        this.callbacks = new ChooserViewListener(this, (byte) 0);
        Resources res = context.getResources();
        this.maxPopupWidth = res.getDisplayMetrics().widthPixels / 2;

        ImageButton defaultButton = new ImageButton(context);
        defaultButton.setOnClickListener(callbacks);
        defaultButton.setOnLongClickListener(callbacks);
        // Hidden until updateAppearance finds a default target; it is added first, so in this
        // horizontal layout it sits left of the expand button.
        defaultButton.setVisibility(View.GONE);
        defaultActivityButton = defaultButton;
        addView(defaultButton);

        Button expandButton = new Button(context);
        expandButton.setText(R.string.share);
        expandButton.setOnClickListener(callbacks);
        expandActivityButton = expandButton;
        addView(expandButton);

        adapter = new ChooserListAdapter(this);
        adapter.registerDataSetObserver(new ActivityChooserDataObserver(this));
    }

    void setDataModel(ChooserDataModel dataModel) {
        adapter.setDataModel(dataModel);
        if (isShowingPopup()) {
            dismissPopup();
            showPopupUnchecked(initialActivityCount);
        }
    }

    boolean isShowingPopup() {
        return popup != null && popup.isShowing();
    }

    ListPopupWindow getListPopupWindow() {
        // Made once on first use and kept, so later calls reuse the same window with its adapter,
        // anchor and callbacks already set.
        if (popup == null) {
            popup = new ListPopupWindow(context);
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(callbacks);
            popup.setOnDismissListener(callbacks);
        }
        return popup;
    }

    void dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            // Undoes the listener that showPopupUnchecked adds; nothing is removed when the list
            // is closed.
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
    }

    /**
     * Opens the list with at most maxActivityCount rows; a "see all" row is added when more
     * targets exist.
     */
    void showPopupUnchecked(int maxActivityCount) {
        if (adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setDataModel?");
        }
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        boolean defaultShown = defaultActivityButton.getVisibility() == View.VISIBLE;
        int activityCount = adapter.getActivityCount();
        int defaultOffset = defaultShown ? 1 : 0;
        // A default button means one more target exists than the list rows show, so the footer
        // appears only past maxActivityCount plus that one, and the footer takes a row. With a
        // limit of 4 and the button shown, 6 targets give a footer and 3 rows, while 5 targets
        // give 4 rows and no footer; Integer.MAX_VALUE always lists every row.
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + defaultOffset) {
            adapter.setShowFooterView(true);
            adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            adapter.setShowFooterView(false);
            adapter.setMaxActivityCount(maxActivityCount);
        }
        ListPopupWindow popupWindow = getListPopupWindow();
        if (!popupWindow.isShowing()) {
            // The default target is listed too when a new default is being chosen or its button is
            // hidden; otherwise the button already offers it.
            if (isSelectingDefaultActivity || !defaultShown) {
                adapter.setShowDefaultActivity(true, defaultShown);
            } else {
                adapter.setShowDefaultActivity(false, false);
            }
            // Width follows the widest row but never passes maxPopupWidth.
            popupWindow.setContentWidth(Math.min(adapter.measureContentWidth(), maxPopupWidth));
            popupWindow.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    /**
     * The expand button works when there is a target; the default button shows the best ranked
     * target when there are others to pick from.
     */
    void updateAppearance() {
        expandActivityButton.setEnabled(adapter.getCount() > 0);
        ResolveInfo defaultActivity = adapter.getDefaultActivity();
        // One target needs no separate default button, so the button shows only with two or more
        // targets and a ranked default.
        if (adapter.getActivityCount() > 1 && defaultActivity != null) {
            defaultActivityButton.setVisibility(View.VISIBLE);
            ((ImageButton) defaultActivityButton).setImageDrawable(defaultActivity.loadIcon(context.getPackageManager()));
        } else {
            defaultActivityButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ChooserDataModel dataModel = adapter.getDataModel();
        if (dataModel != null) {
            dataModel.registerObserver(k);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChooserDataModel dataModel = adapter.getDataModel();
        if (dataModel != null) {
            try {
                dataModel.unregisterObserver(k);
            } catch (IllegalStateException e) {
                // the observer was not registered
            }
        }
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
        // An open list anchored to this detached view is closed here too.
        if (isShowingPopup()) {
            dismissPopup();
        }
    }
}
