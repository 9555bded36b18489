package com.mivorio.dev130378.app167669;

import android.content.Context;

/**
 * A screen that lists the classes its buttons open.
 */
public interface DashboardLifecycleListener {
    String[] getClassNamesArray(Context context);
}
