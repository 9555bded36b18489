/*
 * Keeps the app's services running under Robolectric, with one ServiceController per service class
 * name in running, created and sent create() the first time the service is started or bound. bind
 * calls onBind at once and posts onServiceConnected to the main looper, and deliver drains the
 * application's started and stopped service queues and ends services that called stopSelf. A
 * service is destroyed only through stopIfUnused, once it is neither started nor bound by any
 * connection. All state is static and shared between calls until reset clears it.
 */
package com.mivorio.dev130378.app167669.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The system's part for the app's services: one instance per service, created when first
 * started or bound, handed its start intents and destroyed when it is stopped and unbound.
 */
public final class Services {
    private static final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private static final Map<ServiceConnection, String> connections = new HashMap<>();
    private static final Set<String> started = new HashSet<>();
    /**
     * The start id last given to each service, so that a stopSelf naming an older start does not
     * end a service that has since been started again.
     */
    private static final Map<String, Integer> lastStartId = new HashMap<>();
    /**
     * reset leaves this untouched, so ids keep rising across resets.
     */
    private static int startId;

    private Services() {
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    static void reset() {
        running.clear();
        connections.clear();
        started.clear();
        lastStartId.clear();
    }

    private static ComponentName resolve(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent();
        }
        // An implicit intent is resolved through the package manager; with no match the caller
        // skips the intent or bind returns false.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> controller(ComponentName component, Intent intent) {
        ServiceController<? extends Service> controller = running.get(component.getClassName());
        if (controller == null) {
            try {
                Class<? extends Service> serviceClass = (Class<? extends Service>) Class.forName(component.getClassName());
                controller = Robolectric.buildService(serviceClass, intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no service " + component, e);
            }
            running.put(component.getClassName(), controller);
            controller.create();
        }
        return controller;
    }

    static boolean bind(Intent intent, ServiceConnection connection) {
        ComponentName component = resolve(intent);
        if (component == null) {
            return false;
        }
        Service service = controller(component, intent).get();
        // onBind runs now and its binder is captured for the delayed callback.
        IBinder binder = service.onBind(intent);
        connections.put(connection, component.getClassName());
        // The callback is posted rather than called, so it arrives after bind returns; the
        // containsKey check drops it if the connection was unbound first.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connections.containsKey(connection)) {
                connection.onServiceConnected(component, binder);
            }
        });
        return true;
    }

    static void unbind(ServiceConnection connection) {
        String name = connections.remove(connection);
        if (name != null) {
            stopIfUnused(name);
        }
    }

    /**
     * Delivers the intents that the app started or stopped since the last call, and ends the
     * services that stopped themselves. True when anything happened.
     */
    static boolean deliver(Application app) {
        boolean any = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = resolve(intent);
            if (component == null) {
                continue;
            }
            any = true;
            String name = component.getClassName();
            started.add(name);
            lastStartId.put(name, ++startId);
            controller(component, intent).withIntent(intent).startCommand(0, startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ComponentName component = resolve(intent);
            // Only a started service counts a stop request; started.remove is false for one never
            // started or already stopped.
            if (component != null && started.remove(component.getClassName())) {
                any = true;
                stopIfUnused(component.getClassName());
            }
        }
        // The keys are copied because stopIfUnused removes entries from running during the loop.
        for (String name : new ArrayList<>(running.keySet())) {
            ShadowService shadow = shadowOf(running.get(name).get());
            int stopId = Math.max(shadow.getStopSelfId(), shadow.getStopSelfResultId());
            // A stop id of zero or less means stopSelf with no id; otherwise it must reach the
            // last start id, so after starts 3 and 5 a stopSelf(3) is ignored while stopSelf(5)
            // stops.
            boolean stopped = shadow.isStoppedBySelf() && (stopId <= 0 || stopId >= lastStartId.getOrDefault(name, 0));
            if (stopped) {
                // The shadow's stop state is cleared so the same stopSelf is not counted again by
                // a later call while the service stays bound.
                ReflectionHelpers.setField(shadow, "selfStopped", false);
                ReflectionHelpers.setField(shadow, "stopSelfId", 0);
                ReflectionHelpers.setField(shadow, "stopSelfResultId", 0);
                any = true;
                started.remove(name);
                stopIfUnused(name);
            }
        }
        return any;
    }

    private static void stopIfUnused(String name) {
        // A service that is still started or still named by any connection keeps running.
        if (!started.contains(name) && !connections.containsValue(name)) {
            ServiceController<? extends Service> controller = running.remove(name);
            if (controller != null) {
                controller.destroy();
            }
        }
    }
}
