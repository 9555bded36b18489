/*
 * Backs the chooser's list with activities from a ChooserDataModel. It can hide the default
 * activity, caps the activity rows at maxActivityCount and can add one footer row. getCount,
 * getItemViewType and getItem agree on that layout: type 0 rows map to data model positions,
 * shifted by one when the default is hidden, and type 1 is the footer, which getItem reports as
 * null. Each setter calls notifyDataSetChanged only when a value changes. setDataModel moves the
 * chooser view's k from the old model to the new one while the view is shown. measureContentWidth
 * renders every row, ignoring the cap, to find the widest.
 */
package com.mivorio.dev130378.app167669;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter for the list of activities shown by the chooser view.
 */
final class ChooserListAdapter extends BaseAdapter {

    private ChooserDataModel dataModel;
    /**
     * Read only in getView, where row 0 is activated when this and showDefaultActivity are both
     * true.
     */
    private boolean highlightDefaultActivity;
    private boolean showFooterView;
    final ActivityChooserView chooserView;
    /**
     * Upper bound on activity rows, applied after the default is dropped and before the footer is
     * added; it starts at 4.
     */
    private int maxActivityCount = 4;
    /**
     * When false and a default activity exists, the default is left out of the rows and getItem
     * shifts positions up by one.
     */
    private boolean showDefaultActivity = true;

    ChooserListAdapter(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public final ChooserDataModel getDataModel() {
        return dataModel;
    }

    public final void setShowFooterView(boolean showFooter) {
        if (showFooterView != showFooter) {
            showFooterView = showFooter;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ChooserDataModel dataModel) {
        // The old model is read through chooserView.adapter, not this.dataModel, and is
        // unregistered only while the chooser view is shown.
        final ChooserDataModel oldDataModel = chooserView.adapter.dataModel;
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.k);
            } catch (IllegalStateException e) {
                // the observer was not registered
            }
        }
        this.dataModel = dataModel;
        // k is registered only when the view is shown; a null model registers nothing, yet
        // getCount and getItem dereference the model, so one must be set before the list asks for
        // rows.
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.k);
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Example: 6 activities with the default hidden and present give 5, the cap of 4 gives 4,
        // and a footer makes 5 rows, with the footer at position 4.
        int count = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, maxActivityCount);
        if (showFooterView) {
            count++;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        switch (getItemViewType(position)) {
            case 0:
                // The default activity is skipped when it is not shown => adjust index
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    position++;
                }
                return dataModel.getActivity(position);
            case 1:
                return null;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the default is hidden or the cap
        // changes.
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer is the last row whenever it is shown, so type 1 appears only at getCount() -
        // 1; every other position, even one out of range, is type 0.
        if (showFooterView && position == getCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 1:
                // The footer view gets id 1 so a recycled footer can be recognised; any other
                // convertView is replaced by a fresh inflation.
                if (convertView == null || convertView.getId() != 1) {
                    convertView = LayoutInflater.from(
                            chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                    convertView.setId(1);
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
                }
                return convertView;
            case 0:
                // A recycled footer carries id 1, so it fails this check and a new row is inflated
                // instead of reusing it.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(
                            chooserView.getContext()).inflate(
                            R.layout.abs__activity_chooser_view_list_item, parent, false);
                }
                PackageManager packageManager = chooserView.context.getPackageManager();

                // Set the icon
                ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                // getItem already applies the default-activity offset, so the icon and label come
                // from the shifted data model position.
                ResolveInfo activity = (ResolveInfo) getItem(position);
                Drawable icon = activity.loadIcon(packageManager);
                iconView.setImageDrawable(icon);

                // Set the title.
                TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                CharSequence label = activity.loadLabel(packageManager);
                titleView.setText(label);

                // The highlight is touched only when ActivityChooserView.IS_HONEYCOMB is set. Row 0
                // is activated only when the default is shown and highlighting is requested. Every
                // other row is deactivated, so a recycled view drops an old highlight.
                if (ActivityChooserView.IS_HONEYCOMB) {
                    if (showDefaultActivity && position == 0 && highlightDefaultActivity) {
                        convertView.setActivated(true);
                    } else {
                        convertView.setActivated(false);
                    }
                }

                return convertView;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    public final int measureContentWidth() {
        int contentWidth = 0;
        View itemView = null;
        // Both specs are UNSPECIFIED so each row reports its natural width.
        final int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int oldMaxActivityCount = maxActivityCount;
        // The cap is lifted so getCount counts every activity; 7 activities with a cap of 4 and a
        // footer measure 8 rows instead of 5. The old cap is restored after the loop.
        maxActivityCount = Integer.MAX_VALUE;
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // The previous row's view goes back in as convertView so getView can reuse it; rows
            // are inflated with a null parent.
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }
        maxActivityCount = oldMaxActivityCount;
        return contentWidth;
    }

    public final int getActivityCount() {
        // Raw data model count, unaffected by the cap, the hidden default or the footer.
        return dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return maxActivityCount;
    }

    public final ResolveInfo getDefaultActivity() {
        return dataModel.getDefaultActivity();
    }

    public final void setShowDefaultActivity(boolean showDefaultActivity, boolean highlightDefaultActivity) {
        // Either flag changing triggers a single notifyDataSetChanged for both.
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefaultActivity != highlightDefaultActivity) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefaultActivity = highlightDefaultActivity;
            notifyDataSetChanged();
        }
    }

    public final boolean getShowDefaultActivity() {
        return showDefaultActivity;
    }
}
