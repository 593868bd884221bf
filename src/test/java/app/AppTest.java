package app;

import android.content.Intent;
import android.net.Uri;

import app.boot.WebViewActivity;
import app.config.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each test starts from the shipped settings, which it may then change before it starts the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void loadShippedSettings() {
        AppConfig.homeUrl = null;
        AppConfig.prepare(RuntimeEnvironment.getApplication());
    }

    /** The main screen, as the launcher starts it. */
    protected static WebViewActivity startMain() {
        return Robolectric.buildActivity(WebViewActivity.class).setup().get();
    }

    /** The in-app browser, as openInBrowser starts it. */
    protected static WebViewActivity startInApp(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).setData(Uri.parse(url));
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }
}
