package com.mivorio.dev130378.app167669.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * An activity's managed dialogs as the system keeps them: prepared each time they are shown, and
 * dismissed when removed (Robolectric alone prepares them once and leaves a removed one on
 * screen). Named in robolectric.properties.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        return reflector(DirectActivity.class, realActivity).showDialog(id, args);
    }

    @Implementation
    @Override
    protected void dismissDialog(int id) {
        reflector(DirectActivity.class, realActivity).dismissDialog(id);
    }

    @Implementation
    @Override
    protected void removeDialog(int id) {
        reflector(DirectActivity.class, realActivity).removeDialog(id);
    }

    @ForType(Activity.class)
    interface DirectActivity {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }
}
