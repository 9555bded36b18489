package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.view.View;

/**
 * Handler for the Ad Fallback switching.
 */
public interface AdHandler {
    /**
     * Returns the fallback sequence to its start, so the next pick begins with the first slot.
     */
    void reset();

	/**
	 * Pick the next network.
	 * 
	 * @param activity
	 */
	void getNextFallbackNetwork(Activity activity, View view);
}
