/*
 * Cancelling the dialog clears the activity's showingTrackInfo flag; the dialog itself is not
 * used.
 */
package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

final class DialogCancelListenerAlt2 implements DialogInterface.OnCancelListener {
    
    final Radio5679 activity;
    
    DialogCancelListenerAlt2(Radio5679 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
    
}
