/*
 * Decides whether home-as-up applies on the first call and caches the answer: true unless the hint
 * is "none" and IntentFactory finds no parent activity intent. Later hints and callers are
 * ignored.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;

final public class HomeAsUpHelper {

    private boolean initialized;

    private boolean upEnabled;

    public final boolean shouldUseHomeAsUp(Activity caller, String hint) {
        if (!initialized) {
            upEnabled = !"none".equals(hint) || IntentFactory.getParentActivityIntent(caller) != null;
            initialized = true;
        }

        return upEnabled;
    }
}
