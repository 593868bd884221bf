/*
 * Stand-in for the outside compat library's lifecycle watcher (no registry here serves it): keeps
 * the activity it was given until that activity is destroyed.
 */
package compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public final class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
    public Object activity;

    @Override
    public void onActivityDestroyed(Activity destroyed) {
        if (activity == destroyed) {
            activity = null;
        }
    }

    @Override public void onActivityCreated(Activity a, Bundle state) { }
    @Override public void onActivityStarted(Activity a) { }
    @Override public void onActivityResumed(Activity a) { }
    @Override public void onActivityPaused(Activity a) { }
    @Override public void onActivityStopped(Activity a) { }
    @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
}
