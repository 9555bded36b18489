package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.Intent;

final class IntentFactory {

    /**
     * Every screen but the dashboard has the dashboard as its parent; null means no parent.
     */
    static Intent getParentActivityIntent(Activity activity) {
        if (activity instanceof Dashboard_000) {
            return null;
        }
        return Dashboard_000.createIntent(activity);
    }
}
