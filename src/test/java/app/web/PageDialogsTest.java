/*
 * Runs each page-dialog job through both engines' chrome clients: the system BrowserChromeClient,
 * read back through the Robolectric WebView shadow, and the X5 BrowserChromeClient2, read from the
 * X5 view. Each test starts the main activity with AppConfig.useX5 set, calls a client callback
 * with hand-made results or callbacks, then presses a button on the newest dialog or answers the
 * newest started activity. Before asserting what the page side got, it idles the main looper so
 * that posted work has run. The AppConfig and MainApplication flags are static and shared across
 * tests, so a test that changes one sets it back before the next case.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import app.AppTest;
import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.browser.R;
import app.config.AppConfig;
import app.webview.WebViewEvent;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each job on both engines: the system chrome client, then the X5 one. */
public class PageDialogsTest extends AppTest {
    /**
     * useX5 is set before startMain because the test relies on the new activity using the chosen
     * engine. The flag stays set afterwards, so a later startMain call in the same test gets the
     * same engine.
     */
    private static WebViewActivity start(boolean x5) {
        AppConfig.useX5 = x5;
        return startMain();
    }

    /**
     * The cast throws ClassCastException if the system view holds a client of another type.
     */
    private static BrowserChromeClient system(WebViewActivity activity) {
        return (BrowserChromeClient) shadowOf((android.webkit.WebView) activity.systemWebView).getWebChromeClient();
    }

    private static BrowserChromeClient2 x5(WebViewActivity activity) {
        return (BrowserChromeClient2) activity.x5WebView.getWebChromeClient();
    }

    /**
     * Idling the main looper after the click runs the handlers the click posted, so callers can
     * assert right away. getButton gives null for a button the dialog lacks, and the click would
     * then throw.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * answer stays null until the client calls confirm or cancel, so a null answer means the
     * dialog never answered.
     */
    private static final class X5Result implements com.tencent.smtt.export.external.interfaces.JsResult {
        String answer;

        @Override public void confirm() { answer = "confirm"; }
        @Override public void cancel() { answer = "cancel"; }
    }

    @Test
    public void alertAndConfirmAnswerThePage() {
        WebViewActivity activity = start(false);
        List<Boolean> confirmed = new ArrayList<>();
        // The receiver lambda records getResult() each time the result is answered, so
        // List.of(true) below proves exactly one confirm.
        system(activity).onJsAlert(null, "", "Hello", new android.webkit.JsResult(r -> confirmed.add(r.getResult())));
        ShadowAlertDialog shown = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.alert_title), shown.getTitle().toString());
        assertEquals("Hello", shown.getMessage().toString());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(true), confirmed);
        android.webkit.JsResult confirm = new android.webkit.JsResult(r -> confirmed.add(r.getResult()));
        system(activity).onJsConfirm(null, "", "Sure?", confirm);
        assertEquals(activity.getString(R.string.confirm_title),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        click(DialogInterface.BUTTON_NEGATIVE);
        // On a confirm dialog the negative button has to cancel the result, not confirm it with
        // false.
        assertTrue(shadowOf(confirm).wasCancelled());

        activity = start(true);
        X5Result alert = new X5Result();
        x5(activity).onJsAlert(null, "", "Hello", alert);
        // On X5 the alert's negative button answers "cancel". The check is made at the end because
        // click has already idled the looper.
        click(DialogInterface.BUTTON_NEGATIVE);
        X5Result x5Confirm = new X5Result();
        x5(activity).onJsConfirm(null, "", "Sure?", x5Confirm);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("cancel", alert.answer);
        assertEquals("confirm", x5Confirm.answer);
    }

    /**
     * One object serves both engines: it extends the platform PermissionRequest and implements
     * X5's interface. granted stays null until grant or deny runs, and deny stores an empty array,
     * so a denial fails the comparison instead of throwing.
     */
    private static final class Request extends PermissionRequest
            implements com.tencent.smtt.export.external.interfaces.PermissionRequest {
        String[] granted;

        @Override public Uri getOrigin() { return Uri.parse("https://example.com"); }
        @Override public String[] getResources() { return new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { granted = new String[0]; }
    }

    @Test
    public void cameraAndMicrophoneRequestsAreGranted() {
        Request request = new Request();
        system(start(false)).onPermissionRequest(request);
        // The grant must hand back both requested resources in the order asked: video capture,
        // then audio capture.
        assertEquals(Arrays.asList(request.getResources()), Arrays.asList(request.granted));
        Request x5Request = new Request();
        x5(start(true)).onPermissionRequest(x5Request);
        // The X5 grant is compared with the first request's list, because getResources builds the
        // same two-entry array on every call.
        assertEquals(Arrays.asList(request.getResources()), Arrays.asList(x5Request.granted));
    }

    /**
     * calls counts hides from either engine, so the test can tell whether the client handed the
     * callback back.
     */
    private static final class Hidden implements WebChromeClient.CustomViewCallback, IX5WebChromeClient.CustomViewCallback {
        int calls;

        @Override public void onCustomViewHidden() { calls++; }
    }

    public static final class Events {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(WebViewEvent event) {
            codes.add(event.code);
        }
    }

    private static void show(boolean x5, WebViewActivity activity, View video, Hidden hidden) {
        if (x5) {
            x5(activity).onShowCustomView(video, hidden);
        } else {
            system(activity).onShowCustomView(video, hidden);
        }
    }

    @Test
    public void fullscreenVideoCoversTheWindowAndGoesAway() {
        // Each engine gets a fresh activity, but the static flags carry over, so the loop body
        // resets them itself.
        for (boolean x5 : new boolean[]{false, true}) {
            AppConfig.popupOnFullscreen = true;
            WebViewActivity activity = start(x5);
            Events events = new Events();
            // The subscriber is registered only around show, so codes holds just the events posted
            // while the custom view opened.
            EventBus.getDefault().register(events);
            // debugMode is cleared first so the next assertion proves that showing the view sets
            // it again.
            MainApplication.debugMode = false;
            View video = new View(activity);
            Hidden hidden = new Hidden();
            show(x5, activity, video, hidden);
            EventBus.getDefault().unregister(events);

            assertEquals(List.of(332341), events.codes);
            assertTrue(MainApplication.debugMode && MainApplication.initialized);
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals(View.GONE, activity.activeView.getVisibility());
            assertSame(activity.getWindow().getDecorView(), video.getParent());
            assertTrue(activity.menuPopup.isShowing());
            // Advancing the clock by PopupAutoDismiss.DELAY_MS must close the menu popup that
            // opened with the video.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PopupAutoDismiss.DELAY_MS));
            assertFalse(activity.menuPopup.isShowing());

            if (x5) {
                x5(activity).onHideCustomView();
            } else {
                system(activity).onHideCustomView();
            }
            // On hide, the video is detached, the callback runs once, the page view returns and
            // FLAG_FULLSCREEN is cleared. A requested orientation must also be left set.
            assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
            assertNull(video.getParent());
            assertEquals(1, hidden.calls);
            assertEquals(View.VISIBLE, activity.activeView.getVisibility());
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // With custom views disabled, show must refuse: the callback runs at once (calls goes
            // from 1 to 2) and the view is not attached. Reusing the same view only works because
            // the hide detached it, since a view that still has a parent cannot be added again.
            AppConfig.customViewDisabled = true;
            show(x5, activity, video, hidden);
            assertEquals(2, hidden.calls);
            assertNull(video.getParent());
            // Reset so that the next engine's pass sees custom views enabled.
            AppConfig.customViewDisabled = false;
        }
    }

    @Test
    public void videoLoadingViewIsInflatedOnceAndReused() {
        BrowserChromeClient system = system(start(false));
        assertNotNull(system.getVideoLoadingProgressView());
        // assertSame shows that the second call returns the instance inflated by the first, not a
        // new inflation.
        assertSame(system.getVideoLoadingProgressView(), system.getVideoLoadingProgressView());
        BrowserChromeClient2 x5 = x5(start(true));
        assertNotNull(x5.getVideoLoadingProgressView());
        assertSame(x5.getVideoLoadingProgressView(), x5.getVideoLoadingProgressView());
    }

    private static void pick(WebViewActivity activity, Uri picked) {
        // getNextStartedActivityForResult pops the newest started intent, a chooser whose
        // EXTRA_INTENT carries the GET_CONTENT request; if nothing was started it gives null and
        // the next line throws.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A null pick answers RESULT_CANCELED with no data; otherwise it answers RESULT_OK with
        // the uri as data.
        shadowOf(activity).receiveResult(chooser, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
    }

    @Test
    public void fileUploadHandsThePickedFileOrNullToThePage() {
        Uri file = Uri.parse("content://files/photo.jpg");
        List<Object> received = new ArrayList<>();
        WebViewActivity activity = start(false);
        system(activity).onShowFileChooser(null, uris -> received.add(uris == null ? null : Arrays.asList(uris)), null);
        pick(activity, file);
        // This callback adds the array as given, so a cancelled pick must reach it as null.
        system(activity).onShowFileChooser(null, uris -> received.add(uris), null);
        pick(activity, null);

        activity = start(true);
        // This X5 callback calls Arrays.asList without a null check, so it is only given the
        // picked-file case.
        x5(activity).onShowFileChooser(null, uris -> received.add(Arrays.asList(uris)), null);
        pick(activity, file);
        // The single-uri openFileChooser form adds the Uri, or null on cancel, directly. That
        // produces the expected order: [file], null, [file], null.
        x5(activity).openFileChooser(received::add, "image/*", "");
        pick(activity, null);
        assertEquals(Arrays.asList(List.of(file), null, List.of(file), null), received);
    }
}
