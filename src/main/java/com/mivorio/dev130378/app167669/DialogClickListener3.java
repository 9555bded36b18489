package com.mivorio.dev130378.app167669;

import android.content.DialogInterface;

/**
 * Any button press clears showingTrackInfo. The value of which is ignored.
 */
final class DialogClickListener3 implements DialogInterface.OnClickListener {
    
    final Radio5674 activity;
    
    DialogClickListener3(Radio5674 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
	public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
    
}
