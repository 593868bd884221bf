/*
 * Runs the same screen checks with AppConfig.useX5 set, so WebViewActivity builds a TbsWebView
 * with the X5-side PageWebViewClient, BrowserChromeClient2 and JsBridge2. The X5 clients are
 * called through the X5 view's own getters. Robolectric shadows are reached through the system
 * view that getView returns inside it. One test stores an anonymous TbsWebView into
 * activity.x5WebView to record the scripts the finish handler runs.
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import app.AppTest;
import app.boot.WebViewActivity;
import app.boot.web.TbsWebView;
import app.browser.R;
import app.config.AppConfig;
import app.web.BrowserChromeClient2;
import app.web.JsBridge2;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class X5BrowsingTest extends AppTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mainScreenRoutesLinksAndFinishesPages() {
        // Must be set before startMain, because the engine is chosen while the activity is
        // created.
        AppConfig.useX5 = true;
        AppConfig.internalUrlPatterns = "example.com";
        AppConfig.customScript = "document.title = 'custom'";
        WebViewActivity activity = startMain();
        TbsWebView view = activity.x5WebView;
        WebViewClient client = view.getWebViewClient();
        // Mode 0 again marks the main-screen client.
        assertEquals(0, ((PageWebViewClient) client).mode);

        // Routing matches the system client: a matching host stays in the view, another web link
        // goes to the in-app activity, and tel: goes out as a view intent.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/a"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.org/b"));
        assertEquals(Uri.parse("https://other.org/b"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:123"));
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).getNextStartedActivity().getData());

        List<String> scripts = new ArrayList<>();
        // The finish event below still names the original view, yet the scripts land in this
        // recording one. This shows the finish handler evaluates through activity.x5WebView.
        activity.x5WebView = new TbsWebView(activity) {
            @Override
            public void evaluateJavascript(String script, ValueCallback<String> callback) {
                scripts.add(script);
            }
        };
        // The page's background colour is copied to the toolbar at finish, as the toolbar
        // assertion checks.
        view.setBackgroundColor(Color.RED);
        client.onPageFinished(view, AppConfig.homeUrl);

        assertEquals(AppConfig.customScript, scripts.get(0));
        // Three scripts run here, against two in the system test where the default script was
        // disabled; the custom one comes first in both.
        assertEquals(3, scripts.size());
        assertEquals(Color.RED, ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertTrue(activity.delayedHandler.hasMessages(0));
    }

    @Test
    public void inAppBrowserShowsTheUrlTitleAndProgress() {
        AppConfig.useX5 = true;
        WebViewActivity activity = startInApp("https://example.com/page");
        TbsWebView view = activity.x5WebView;
        PageWebViewClient client = (PageWebViewClient) view.getWebViewClient();
        assertEquals(1, client.mode);
        // chrome.configurator holds the progress value that the animation moves.
        BrowserChromeClient2 chrome = (BrowserChromeClient2) view.getWebChromeClient();

        client.onPageStarted(view, "https://example.com/next", null);
        assertEquals("https://example.com/next", activity.urlEditText.getText().toString());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        // Same animation as the system path: 95 after half a second, then 100 and a hidden bar
        // after the real 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(95, chrome.configurator.progress);
        chrome.onProgressChanged(view, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(100, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // A received title replaces the URL in the address field.
        chrome.onReceivedTitle(view, "Next page");
        assertEquals("Next page", activity.urlEditText.getText().toString());
        activity.progressBar.setVisibility(View.VISIBLE);
        client.onPageFinished(view, "https://example.com/next");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(view.getTitle(), activity.urlEditText.getText().toString());
    }

    @Test
    public void settingsReachTheX5View() {
        AppConfig.useX5 = true;
        AppConfig.useDefaultCache = false;
        AppConfig.userAgent = "ShellAgent/1";
        // The X5 configurator keeps the zoom in the shared preferences under its own key, a hidden string.
        AppConfig.prefs.edit().putInt("", 20).commit();
        WebViewActivity activity = startMain();
        WebSettings settings = activity.x5WebView.getSettings();
        // The stored 20 is too small to keep, so the zoom falls back to 100 and 100 is written
        // back. The 150 in the second run is kept.
        assertEquals(100, settings.getTextZoom());
        assertEquals(100, AppConfig.prefs.getInt("", 0));
        // With useDefaultCache false the cache is switched off, while true gives the default mode.
        // The X5 settings report the platform's constants.
        assertEquals(android.webkit.WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertEquals("ShellAgent/1", settings.getUserAgentString());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        // The bridge is registered on the inner system view, so its shadow can hand back the
        // JsBridge2 instance.
        android.webkit.WebView inner = (android.webkit.WebView) activity.x5WebView.getView();
        assertTrue(shadowOf(inner).getJavascriptInterface("") instanceof JsBridge2);

        AppConfig.useDefaultCache = true;
        AppConfig.prefs.edit().putInt("", 150).commit();
        settings = startMain().x5WebView.getSettings();
        assertEquals(android.webkit.WebSettings.LOAD_DEFAULT, settings.getCacheMode());
        assertEquals(150, settings.getTextZoom());
    }

    @Test
    public void geolocationPromptNamesTheHostAndAnswersTheOrigin() {
        AppConfig.useX5 = true;
        WebViewActivity activity = startMain();
        WebView view = activity.x5WebView;
        List<String> answers = new ArrayList<>();
        // The prompt names the origin's host and waits for the user; nothing is answered before a
        // button is pressed.
        view.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("localhost"));
        assertTrue(answers.isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Allowing answers with the origin, true, and false for retain, so the grant is not
        // remembered.
        assertEquals(List.of("http://localhost:8080 true false"), answers);

        view.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost:8080", (o, a, r) -> answers.add(o));
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Denying closes the dialog, and the count staying at 1 shows that the second callback was
        // never called.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, answers.size());
    }
}
