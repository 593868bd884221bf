/*
 * Holds the app's settings in static fields: prepare loads the bundled properties file on its
 * first call and fills every field, then fetches the shared preferences on every call. Until
 * prepare runs, the fields keep their initial defaults, so code that reads them must run after it,
 * as WebViewActivity.onCreate does.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** The app's settings, read once from assets/settings.properties, and its stored preferences. */
public final class AppConfig {
    public static final String SETTINGS_FILE = "settings.properties";

    /**
     * Null until the settings load; prepare treats that null as its not-yet-loaded mark, and a
     * missing home_url key gives an empty string rather than null.
     */
    public static String homeUrl;
    /** True when the X5 engine is chosen ("engine=x5"). */
    public static boolean useX5;
    public static String customScript = "";
    public static boolean defaultScriptDisabled;
    public static boolean appendExtraScript;
    public static String internalUrlPatterns = "";
    public static boolean useDefaultCache = true;
    public static String userAgent = "";
    public static String themeColor = "";
    public static boolean customViewDisabled;
    public static String orientationSetting = "";
    public static boolean fullscreenOnHide;
    public static boolean popupOnFullscreen;
    /** The long-press image menu is on. */
    public static boolean enabled = true;
    public static SharedPreferences prefs;

    private AppConfig() {
    }

    public static void prepare(Context context) {
        // homeUrl is set last, so if opening or parsing the file throws, it stays null and the
        // next call tries again.
        if (homeUrl == null) {
            Properties settings = new Properties();
            try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
                settings.load(in);
            } catch (IOException e) {
                // A missing or unreadable settings file stops the app here, with the file name as
                // the message.
                throw new IllegalStateException(SETTINGS_FILE, e);
            }
            useX5 = "x5".equals(settings.getProperty("engine"));
            customScript = settings.getProperty("custom_script", "");
            // Boolean.parseBoolean is true only for "true" in any case; an absent key gives false,
            // except where "true" is passed as the default, as for use_default_cache and
            // long_press_menu.
            defaultScriptDisabled = Boolean.parseBoolean(settings.getProperty("default_script_disabled"));
            appendExtraScript = Boolean.parseBoolean(settings.getProperty("append_extra_script"));
            internalUrlPatterns = settings.getProperty("internal_url_patterns", "");
            useDefaultCache = Boolean.parseBoolean(settings.getProperty("use_default_cache", "true"));
            userAgent = settings.getProperty("user_agent", "");
            themeColor = settings.getProperty("theme_color", "");
            customViewDisabled = Boolean.parseBoolean(settings.getProperty("custom_view_disabled"));
            orientationSetting = settings.getProperty("orientation", "");
            fullscreenOnHide = Boolean.parseBoolean(settings.getProperty("fullscreen_on_hide"));
            popupOnFullscreen = Boolean.parseBoolean(settings.getProperty("popup_on_fullscreen"));
            enabled = Boolean.parseBoolean(settings.getProperty("long_press_menu", "true"));
            homeUrl = settings.getProperty("home_url", "");
        }
        // Uses the application context, so the preferences object does not hold on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
    }

    /** Writes the bytes of a data URL's Base64 payload to the path. */
    public static void saveDataUrl(String base64, String path) throws IOException {
        // Takes the Base64 text alone, with no "data:" header; malformed input throws
        // IllegalArgumentException before the file is opened, and any existing file at the path is
        // overwritten.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(bytes);
        }
    }
}
