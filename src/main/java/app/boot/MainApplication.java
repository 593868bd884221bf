/*
 * Stores itself in instance during onCreate, so instance is null until the application has been
 * created; both flags start false.
 */
package app.boot;

import android.app.Application;

/** The application: keeps itself for the code that needs a context, and the app-wide flags. */
public final class MainApplication extends Application {
    public static MainApplication instance;
    public static boolean debugMode;
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
