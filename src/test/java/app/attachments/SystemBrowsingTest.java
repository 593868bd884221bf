/*
 * Checks the system-engine path of WebViewActivity. Its BridgeWebViewClient and chrome client are
 * taken from the Robolectric shadow of the system view and driven directly with page events, link
 * URLs and an SSL error. The tests then assert what reaches the toolbar buttons, address field,
 * progress bar and started intents. RecordingWebView is stored into activity.systemWebView where a
 * test needs to see scripts or stop calls, because the activity's buttons act through that field.
 */
package app.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.AppTest;
import app.boot.WebViewActivity;
import app.boot.web.PlatformWebView;
import app.browser.R;
import app.config.AppConfig;
import app.web.BrowserChromeClient;
import app.web.WebViewConfigurator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SystemBrowsingTest extends AppTest {
    /** The system view, keeping every script that a page is given and every stop. */
    static final class RecordingWebView extends PlatformWebView {
        final List<String> scripts = new ArrayList<>();
        /**
         * Counts stopLoading calls, starting at zero for each instance.
         */
        int stops;

        RecordingWebView(WebViewActivity activity) {
            super(activity);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }

        @Override
        public void stopLoading() {
            stops++;
        }
    }

    @Test
    public void mainScreenPageFinishRunsTheScriptsAndUpdatesTheScreen() {
        AppConfig.customScript = "document.title = 'custom'";
        // Even with the default script disabled, the finish handler is expected to run two
        // scripts, with the custom one first.
        AppConfig.defaultScriptDisabled = true;
        WebViewActivity activity = startMain();
        WebViewClient client = shadowOf((WebView) activity.systemWebView).getWebViewClient();
        // Mode 0 marks the main-screen client; the in-app browser test reads 1 instead.
        assertEquals(0, ((BridgeWebViewClient) client).mode);
        RecordingWebView page = new RecordingWebView(activity);
        // Making only this view able to go back shows that the buttons are updated from the
        // finished view's history.
        shadowOf((WebView) page).setCanGoBack(true);
        // Stored as the activity's view too, so the view named by the event and the one the
        // activity holds are the same.
        activity.systemWebView = page;

        client.onPageFinished(page, "http://localhost:8080/");

        assertEquals(2, page.scripts.size());
        assertEquals(AppConfig.customScript, page.scripts.get(0));
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        // Page finish posts a delayed message with what 0. Idling five seconds lets it run, after
        // which the progress bar is gone.
        assertTrue(activity.delayedHandler.hasMessages(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void mainScreenRoutesLinksByTheInternalPatterns() {
        AppConfig.internalUrlPatterns = "example.com,docs.";
        WebViewActivity activity = startMain();
        WebView view = activity.systemWebView;
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Returning false means the view loads the link itself.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://WWW.Example.com/a"));
        // A web link matching no pattern opens a new WebViewActivity with the URL as its data,
        // which is the in-app browser.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.org/b"));
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(Uri.parse("https://other.org/b"), inApp.getData());

        // The list is read on each call, not at startup. With it empty, the same link stays in the
        // view.
        AppConfig.internalUrlPatterns = "";
        assertFalse(client.shouldOverrideUrlLoading(view, "https://other.org/b"));

        // Non-web schemes go out as an ACTION_VIEW intent for other apps to handle.
        assertTrue(client.shouldOverrideUrlLoading(view, "mailto:me@example.com"));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(Uri.parse("mailto:me@example.com"), external.getData());

        // checkActivities(true) makes starting an intent that no activity resolves fail. The
        // unknown scheme therefore yields the no_app toast, yet the method still reports the link
        // as handled.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(view, "unknown-scheme:x"));
        assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAppBrowserShowsTheUrlAndTitleAndAnimatesTheProgress() {
        WebViewActivity activity = startInApp("https://example.com/page");
        WebView view = activity.systemWebView;
        // The intent's data URL is the first page loaded.
        assertEquals("https://example.com/page", shadowOf(view).getLastLoadedUrl());
        BridgeWebViewClient client = (BridgeWebViewClient) shadowOf(view).getWebViewClient();
        assertEquals(1, client.mode);
        // state is the WebViewConfigurator held by the chrome client, and it carries the progress
        // value the tests read.
        WebViewConfigurator state = ((BrowserChromeClient) shadowOf(view).getWebChromeClient()).state;

        // Page start writes the new URL into the address field.
        client.onPageStarted(view, "https://example.com/next", null);
        assertEquals("https://example.com/next", activity.urlEditText.getText().toString());

        // Following a link starts a progress animation. After half a second both the state and the
        // bar stand at 95, short of complete, until a real 100 arrives.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/next"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(95, state.progress);
        assertEquals(95, activity.progressBar.getProgress());

        // Reporting 100 completes the animation at 100 and hides the bar within 200 ms.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(100, state.progress);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // Showing the bar by hand checks that page finish itself hides it and puts the page title
        // in the address field.
        activity.progressBar.setVisibility(View.VISIBLE);
        client.onPageFinished(view, "https://example.com/page");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(view.getTitle(), activity.urlEditText.getText().toString());

        boolean[] cancelled = {false};
        // Only cancel is overridden and the error argument is null. The client is expected to
        // cancel the connection without proceeding.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        assertTrue(cancelled[0]);
    }

    @Test
    public void addressFieldLoadsOnEnterClearsOnFocusAndShowsTheShortTitle() {
        WebViewActivity activity = startMain();
        activity.urlEditText.setText("https://example.org/a-long-typed-address");
        // Enter on the address field loads the typed text unchanged.
        activity.urlEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://example.org/a-long-typed-address",
                shadowOf((WebView) activity.systemWebView).getLastLoadedUrl());

        View.OnFocusChangeListener focus = activity.urlEditText.getOnFocusChangeListener();
        // Gaining focus empties the field for typing.
        focus.onFocusChange(activity.urlEditText, true);
        assertEquals("", activity.urlEditText.getText().toString());

        // The keyboard-hiding step after the title looks its service up by a hidden name and stops there.
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.urlEditText, false));
        // The title step leaves 14 characters of the loaded address followed by three dots.
        assertEquals("https://exampl...", activity.urlEditText.getText().toString());
    }

    @Test
    public void toolbarButtonsActOnTheView() {
        WebViewActivity activity = startMain();
        WebView view = activity.systemWebView;
        // Loading elsewhere first makes the home click visible as a new last-loaded URL.
        activity.loadUrl("https://example.org/elsewhere");
        activity.homeButton.performClick();
        assertEquals(AppConfig.homeUrl, shadowOf(view).getLastLoadedUrl());
        activity.refreshButton.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        // With no history yet, back starts disabled. Two pushed entries then enable back but not
        // forward.
        assertFalse(activity.backButton.isEnabled());
        shadowOf(view).pushEntryToHistory("https://example.org/1");
        shadowOf(view).pushEntryToHistory("https://example.org/2");
        activity.updateNavButtons();
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());
        activity.backButton.performClick();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // After one goBack the shadow has a forward entry, so updateNavButtons enables forward.
        activity.updateNavButtons();
        assertTrue(activity.forwardButton.isEnabled());
        activity.forwardButton.performClick();
        assertEquals(1, shadowOf(view).getGoForwardInvocations());

        RecordingWebView recording = new RecordingWebView(activity);
        // Stop acts through the activity's systemWebView field, so swapping the field is enough to
        // catch the call.
        activity.systemWebView = recording;
        activity.stopButton.performClick();
        assertEquals(1, recording.stops);
    }

    @Test
    public void storedTextZoomIsAppliedAndOneBelow50IsReset() {
        // "ts" holds the stored text zoom. 30 is below 50, so the view gets 100 and the stored
        // value is rewritten to 100, while 130 below is kept as is.
        AppConfig.prefs.edit().putInt("ts", 30).commit();
        assertEquals(100, startMain().systemWebView.getSettings().getTextZoom());
        assertEquals(100, AppConfig.prefs.getInt("ts", 0));

        AppConfig.prefs.edit().putInt("ts", 130).commit();
        assertEquals(130, startMain().systemWebView.getSettings().getTextZoom());
    }

    @Test
    public void securePagesLoadNoInsecureContent() {
        // NEVER_ALLOW means secure pages load no plain-HTTP resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, startMain().systemWebView.getSettings().getMixedContentMode());
    }
}
