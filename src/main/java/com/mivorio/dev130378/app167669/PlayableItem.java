/*
 * Marker type that adds nothing to DashboardLifecycleListener.
 */
package com.mivorio.dev130378.app167669;

public interface PlayableItem extends DashboardLifecycleListener {
}
