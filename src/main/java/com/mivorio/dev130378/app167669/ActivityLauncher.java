/*
 * Starts activities either from a ready Intent or from a class name resolved under the app's
 * package. Both launch paths call ActivityLifecycleHelper.prepareLaunch before
 * ActivityLifecycleHelper.launch with an ActivityStarter. When the named class is not an Activity,
 * it is instantiated instead and its declared runIntent methods are invoked with the current
 * activity. Class lookup and instantiation failures are caught, and the call then returns without
 * launching anything.
 */
package com.mivorio.dev130378.app167669;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ActivityLauncher {
    public static void launchIntent(Activity currentActivity, Intent i) {
        ActivityLifecycleHelper.prepareLaunch();
        ActivityLifecycleHelper.launch(currentActivity, new ActivityStarter(currentActivity, i));
    }

    public static void launchActivityByName(Activity currentActivity, String activityCode, String activityName) {
        // The code is joined to the package name with a dot, so package a.b and code Foo give
        // a.b.Foo; a code that holds dots reaches a subpackage.
        String className = currentActivity.getPackageName() + "." + activityCode;
        try {
            Class<?> untypedClass = Class.forName(className);
            // isAssignableFrom also accepts subclasses of Activity, so any activity subclass takes
            // the Intent path; other classes need an accessible no-argument constructor for
            // newInstance.
            if (Activity.class.isAssignableFrom(untypedClass)) {
                Intent i = new Intent(currentActivity, untypedClass);
                i.addFlags(67108864);
                ActivityLifecycleHelper.prepareLaunch();
                ActivityLifecycleHelper.launch(currentActivity, new ActivityStarter(currentActivity, i));
            } else {
                // Not an activity: call its runIntent methods instead
                Object intentAsObject = untypedClass.newInstance();
                // getDeclaredMethods covers only methods declared in this class, not inherited
                // ones, and every overload named runIntent is tried in turn.
                Method[] declaredMethods = untypedClass.getDeclaredMethods();
                int methodCount = declaredMethods.length;
                for (int i2 = 0; i2 < methodCount; i2++) {
                    Method m = declaredMethods[i2];
                    if (m.getName().equals("runIntent")) {
                        try {
                            // An exception thrown inside runIntent arrives wrapped in
                            // InvocationTargetException and is dropped, so the remaining runIntent
                            // methods still run.
                            m.invoke(intentAsObject, new Object[]{currentActivity});
                        } catch (InvocationTargetException e) {
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String.format("Unknown class '%s' for '%s' activity.", new Object[]{className, activityName});
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
