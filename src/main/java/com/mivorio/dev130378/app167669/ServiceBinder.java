package com.mivorio.dev130378.app167669;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a local service hands to its clients; they cast getService to the service's class.
 */
public class ServiceBinder extends Binder {
    private final Service service;

    public ServiceBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
