/*
 * Sets up each screen test. Before every test it clears the home URL and reloads the shipped
 * settings into AppConfig's static fields, so a test can change those fields and then call
 * startMain or startInApp. Both build WebViewActivity through Robolectric's full setup cycle. The
 * inner and idleUntil helpers let a test reach the engine's own view and wait for work posted from
 * other threads.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import app.boot.WebViewActivity;
import app.config.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Each test starts from the shipped settings, which it may then change before it starts the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void loadShippedSettings() {
        // AppConfig's fields are static and outlive each test, so the home URL one test sets is
        // cleared here before the settings are loaded again.
        AppConfig.homeUrl = null;
        AppConfig.prepare(RuntimeEnvironment.getApplication());
    }

    /** The main screen, as the launcher starts it. */
    protected static WebViewActivity startMain() {
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    /** The in-app browser, as openInBrowser starts it. */
    protected static WebViewActivity startInApp(String url) {
        // An intent that carries a URL as its data is what the tests see start the in-app mode
        // (client mode 1), rather than the main screen (mode 0).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).setData(Uri.parse(url));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    /** The engine's own system view: the X5 view's fallback inside, or the system view itself. */
    protected static WebView inner(WebViewActivity activity) {
        // x5WebView is null unless the X5 engine was chosen, so its presence picks the branch.
        return activity.x5WebView != null ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    /** Runs the main looper until a worker thread's report has arrived, for two seconds at most. */
    protected static void idleUntil(BooleanSupplier arrived) throws InterruptedException {
        // The cap is 200 rounds of 10 ms, which is two seconds. Each round idles the main looper
        // so that posted reports run before the next check. Hitting the cap returns quietly, so
        // the caller must still assert the result itself.
        for (int i = 0; i < 200 && !arrived.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
