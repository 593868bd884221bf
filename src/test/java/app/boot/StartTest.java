/*
 * Confirms that the engine setting alone decides which view WebViewActivity creates. With the
 * shipped settings only the platform view exists and x5WebView is null; with useX5 only the X5
 * view exists. Either way, the home URL from the settings is the first page loaded.
 */
package app.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.AppTest;
import app.boot.web.PlatformWebView;
import app.boot.web.TbsWebView;
import app.config.AppConfig;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startsOnTheSettingsEngineAndLoadsTheHomeUrl() {
        WebViewActivity activity = startMain();
        assertTrue(activity.activeView instanceof PlatformWebView);
        assertNull(activity.x5WebView);
        assertEquals("http://localhost:8080/", shadowOf((WebView) activity.systemWebView).getLastLoadedUrl());
    }

    @Test
    public void x5SettingStartsTheX5Engine() {
        AppConfig.useX5 = true;
        WebViewActivity activity = startMain();
        assertTrue(activity.activeView instanceof TbsWebView);
        assertNull(activity.systemWebView);
        // For X5 the loaded URL is read from the system view inside it.
        assertEquals("http://localhost:8080/", shadowOf((WebView) activity.x5WebView.getView()).getLastLoadedUrl());
    }
}
