package com.mivorio.dev130378.app167669.host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Binding a service creates it, as the system does, and hands its binder to the connection
 * (Robolectric alone hands a null binder). Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection connection, int flags) {
        return Services.bind(service, connection);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        Services.unbind(connection);
    }
}
