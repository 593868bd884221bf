/*
 * Drives WebViewUtils and the main activity around downloads and transfers, on whichever engine
 * AppConfig.useX5 selects. It covers: a download start that is handed to another app when one
 * resolves the intent, and falls back to the in-app transfer banner when none does; the banner's
 * button states while a transfer runs and once it ends; showToast from a worker thread and from
 * the main thread; the first-value rule of putValue; and background task 7. inner(activity) gives
 * the page's WebView, and its Robolectric shadow supplies the download listener and the last
 * loaded url.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.AppTest;
import app.boot.WebViewActivity;
import app.browser.R;
import app.config.AppConfig;
import app.task.ActionClickListener;
import app.task.BackgroundTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends AppTest {
    @Test
    public void downloadGoesToAnotherAppOrElseToTheInAppTransfer() {
        for (boolean x5 : new boolean[]{false, true}) {
            AppConfig.useX5 = x5;
            // With activity checking off, Robolectric lets any started intent through, so the
            // download is handed to a viewer app and the banner stays hidden.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            WebViewActivity activity = startMain();
            shadowOf(inner(activity)).getDownloadListener().onDownloadStart("https://example.com/a.zip", "", "", "", 1);
            Intent viewer = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals(Uri.parse("https://example.com/a.zip"), viewer.getData());
            assertEquals(View.GONE, activity.loadingView.getVisibility());

            // With checking on and no activity registered, starting the viewer fails. The same
            // activity must then show the banner and give the refresh button an
            // ActionClickListener; idle runs the posted UI work first.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            shadowOf(inner(activity)).getDownloadListener().onDownloadStart("https://example.com/b.zip", "", "", "", 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
            assertTrue(shadowOf(activity.refreshButton).getOnClickListener() instanceof ActionClickListener);
        }
    }

    @Test
    public void bannerRunsTheTransferAndFreesItsButtonsWhenItEnds() throws Exception {
        WebViewActivity activity = startMain();
        // A 4096-byte temporary file gives the transfer a local source to read.
        File source = File.createTempFile("transfer", ".bin");
        Files.write(source.toPath(), new byte[4096]);
        WebViewUtils.showBanner(activity, source.toURI().toString());
        assertEquals(View.VISIBLE, activity.loadingView.getVisibility());
        // While the transfer runs, start is disabled and cancel enabled; idleUntil waits until the
        // end of the transfer swaps them back.
        assertFalse(activity.startButton.isEnabled());
        assertTrue(activity.cancelButton.isEnabled());
        idleUntil(activity.startButton::isEnabled);
        assertTrue(activity.startButton.isEnabled());
        assertFalse(activity.cancelButton.isEnabled());
        TextView report = activity.findViewById(R.id.transfer_text);
        assertEquals(activity.getString(R.string.transfer_done), report.getText().toString());

        // A path that does not exist must end with transfer_failed and, as after a success, free
        // the start button.
        WebViewUtils.showBanner(activity, new File(source.getPath() + ".missing").toURI().toString());
        idleUntil(activity.startButton::isEnabled);
        assertFalse(activity.cancelButton.isEnabled());
        assertEquals(activity.getString(R.string.transfer_failed), report.getText().toString());

        activity.loadUrl("https://example.com/elsewhere");
        // After loading another url, the home button must load AppConfig.homeUrl again.
        activity.homeButton.performClick();
        assertEquals(AppConfig.homeUrl, shadowOf(inner(activity)).getLastLoadedUrl());
    }

    @Test
    public void showToastReachesTheUiThreadThroughAnActivity() throws Exception {
        WebViewActivity activity = startMain();
        Thread worker = new Thread(() -> WebViewUtils.showToast(activity, "from a worker"));
        worker.start();
        worker.join();
        // No toast right after join shows that the worker's call is posted to the main looper, not
        // shown on the worker thread.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());
        // From the main thread with the application context, the toast is expected at once,
        // without idling.
        WebViewUtils.showToast(RuntimeEnvironment.getApplication(), "direct");
        assertEquals("direct", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void putValueKeepsTheFirstValueWithoutQuotesOrBrackets() {
        // values is set to null so the first putValue has to start a fresh store.
        WebViewUtils.values = null;
        WebViewUtils.putValue("plain", "first");
        WebViewUtils.putValue("plain", "second");
        // Traced from the asserts: "name=\"value\"]" is stored as value, so the text after '=' is
        // kept without quotes or the bracket. The repeated key "plain" keeps "first". "name=",
        // which has nothing after '=', stores no entry.
        WebViewUtils.putValue("pair", "name=\"value\"]");
        WebViewUtils.putValue("empty", "name=");
        Map<?, ?> values = WebViewUtils.values;
        assertEquals("first", values.get("plain"));
        assertEquals("value", values.get("pair"));
        assertFalse(values.containsKey("empty"));
    }

    @Test
    public void task7LoadsItsUrl() {
        WebViewActivity activity = startMain();
        // run() is called on the test thread, so the load must already be recorded when the next
        // line reads it.
        new BackgroundTask(activity, 7, "https://example.com/seven").run();
        assertEquals("https://example.com/seven", shadowOf(inner(activity)).getLastLoadedUrl());
    }
}
