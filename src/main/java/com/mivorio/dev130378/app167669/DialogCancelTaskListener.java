/*
 * When the track-info progress dialog is cancelled, stops the running track-info task and drops
 * its state together with dialog 3.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio19136 activity;

	DialogCancelTaskListener(Radio19136 activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialoginterface) {
		// With no task pending, cancelling does nothing, and dialog 3 is then not removed here.
		if (activity.trackInfoTask != null) {
			// Passing true lets the task's worker thread be interrupted, not just flagged.
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.trackInfoItem = null;
			activity.removeDialog(3);
		}
	}
}
