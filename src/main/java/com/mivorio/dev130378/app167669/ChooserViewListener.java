/*
 * Handles clicks, long clicks, list item clicks and popup dismissal for ActivityChooserView. A
 * click on the default button launches the data model's default activity. A long click on it opens
 * the list in default-selection mode. The expand button opens the list in launch mode. Rows then
 * either set the default or launch the chosen activity. The isSelectingDefaultActivity flag on the
 * view carries the mode from the button press to the row tap.
 */
package com.mivorio.dev130378.app167669;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserViewListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener
{
  final ActivityChooserView view;

  private ChooserViewListener(ActivityChooserView parent) {
    view = parent;
  }

  ChooserViewListener(ActivityChooserView parent, byte unused) {
    this(parent);
  }

  @Override
  public final void onClick(View v) {
    if (v == view.defaultActivityButton) {
      view.dismissPopup();
      // The adapter's default activity is mapped to its data-model index, and chooseActivity turns
      // that index into a launch intent. Nothing starts when the intent is null.
      Intent launchIntent = view.adapter.getDataModel().chooseActivity(view.adapter.getDataModel().getActivityIndex(view.adapter.getDefaultActivity()));
      if (launchIntent != null) {
        view.context.startActivity(launchIntent);
      }
    } else if (v == view.expandActivityButton) {
      view.isSelectingDefaultActivity = false;
      view.showPopupUnchecked(view.initialActivityCount);
    } else {
      // Only the two chooser buttons are expected; any other view throws IllegalArgumentException.
      throw new IllegalArgumentException();
    }
  }

  @Override
  public final void onDismiss() {
    // The external dismiss listener runs first, then the provider is told the sub UI is hidden.
    if (view.onDismissListener != null) {
      view.onDismissListener.onDismiss();
    }
    if (view.provider != null) {
      view.provider.subUiVisibilityChanged(false);
    }
  }

  @Override
  public final void onItemClick(AdapterView parent, View itemView, int itemIndex, long id) {
    ChooserListAdapter chooserAdapter = (ChooserListAdapter) parent.getAdapter();
    // Row type 0 picks an activity. Row type 1 reopens the popup with Integer.MAX_VALUE as the
    // count, showing the full list. Any other type throws.
    switch (chooserAdapter.getItemViewType(itemIndex)) {
      case 0:
        view.dismissPopup();
        if (view.isSelectingDefaultActivity) {
          // Position 0 is ignored in default-selection mode.
          if (itemIndex > 0) {
            view.adapter.getDataModel().setDefaultActivity(itemIndex);
          }
        } else {
          // When the adapter hides the default activity, the rows are shifted by one, so tapping
          // row 0 launches data-model index 1.
          if (!view.adapter.getShowDefaultActivity()) {
            ++itemIndex;
          }
          Intent launchIntent = view.adapter.getDataModel().chooseActivity(itemIndex);
          if (launchIntent != null) {
            view.context.startActivity(launchIntent);
          }
        }
        break;
      case 1:
        view.showPopupUnchecked(Integer.MAX_VALUE);
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  @Override
  public final boolean onLongClick(View v) {
    if (v == view.defaultActivityButton) {
      // With an empty adapter the long click does nothing, but it is still consumed.
      if (view.adapter.getCount() > 0) {
        view.isSelectingDefaultActivity = true;
        view.showPopupUnchecked(view.initialActivityCount);
      }
    } else
      throw new IllegalArgumentException();
    return true;
  }
}
