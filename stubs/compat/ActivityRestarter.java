/*
 * Stand-in for the outside compat library's activity restarter (no registry here serves it): the
 * platform's hidden ActivityThread.performStopActivity, in its three- and two-argument forms, where
 * the platform has them (null where not).
 */
package compat;

import android.os.IBinder;

import java.lang.reflect.Method;

public final class ActivityRestarter {
    public static Method stopMethodThreeArgs = find(IBinder.class, boolean.class, String.class);
    public static Method stopMethodTwoArgs = find(IBinder.class, boolean.class);

    private ActivityRestarter() {
    }

    private static Method find(Class<?>... parameters) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameters);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
