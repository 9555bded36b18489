package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * Cancelling the dialog clears showingTrackInfo, as the button listener does.
 */
final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    
    final Radio5674 activity;
    
    DialogCancelListener3(Radio5674 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
    
}
