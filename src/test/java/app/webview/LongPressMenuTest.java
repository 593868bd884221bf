/*
 * Simulates long presses on the page: press sets a hit-test result on the Robolectric WebView
 * shadow and calls the view's long-click listener. An image hit, given write-storage permission
 * and AppConfig.enabled, opens a dialog titled R.string.b6 with four items: save, copy, open and
 * close. Saving happens in the background, so the test waits until a new dialog replaces the
 * latest one. The saved file is then found through the first broadcast intent, which the test
 * clears before each next pass. Every started activity is popped with getNextStartedActivity, so
 * that the final check for no started activity holds.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import app.AppTest;
import app.boot.WebViewActivity;
import app.browser.R;
import app.config.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class LongPressMenuTest extends AppTest {
    /**
     * Returns whether the listener consumed the press; false means no menu was offered.
     */
    private static boolean press(WebViewActivity activity, int type, String extra) {
        WebView view = inner(activity);
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        return shadowOf(view).getOnLongClickListener().onLongClick(view);
    }

    private static ShadowAlertDialog menu(WebViewActivity activity, String url) {
        // The press must be consumed, and the newest dialog must carry the R.string.b6 title.
        assertTrue(press(activity, WebView.HitTestResult.IMAGE_TYPE, url));
        ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.b6), menu.getTitle().toString());
        return menu;
    }

    @Test
    public void imageMenuSavesCopiesAndOpensOnBothEngines() throws Exception {
        // The permission is granted first because, without it, an image press is not consumed at
        // all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = File.createTempFile("long-press", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        String url = image.toURI().toString();
        for (boolean x5 : new boolean[]{false, true}) {
            AppConfig.useX5 = x5;
            WebViewActivity activity = startMain();
            ShadowAlertDialog options = menu(activity, url);
            assertArrayEquals(new CharSequence[]{activity.getString(R.string.b4), activity.getString(R.string.b8),
                    activity.getString(R.string.b7), activity.getString(R.string.ai)}, options.getItems());

            options.clickOnItem(0);
            Dialog saved = ShadowDialog.getLatestDialog();
            // saved is the menu dialog. Waiting until the latest dialog changes lets the
            // background save finish and show its result dialog.
            idleUntil(() -> saved != ShadowDialog.getLatestDialog());
            ShadowAlertDialog savedDialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
            assertEquals(activity.getString(R.string.saved_title), savedDialog.getTitle().toString());
            // Index 0 is this pass's save broadcast, because the list is cleared at the end of
            // each pass. Its data path is the copy, which must hold the same three bytes.
            File file = new File(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData().getPath());
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(file.toPath()));
            assertTrue(savedDialog.getMessage().toString().contains(file.getPath()));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Uri.fromFile(file), shadowOf(activity).getNextStartedActivity().getData());
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

            // Each menu call opens a fresh menu, because choosing an item closes the previous one.
            menu(activity, url).clickOnItem(1);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            menu(activity, url).clickOnItem(2);
            assertEquals(Uri.parse(url), shadowOf(activity).getNextStartedActivity().getData());
            menu(activity, url).clickOnItem(3);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Close must start nothing. Earlier starts were already popped, so the queue is empty
            // here.
            assertSame(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void otherHitsNoPermissionOrADisabledMenuShowNothing() {
        WebViewActivity activity = startMain();
        // Without the write-storage permission, an image press is not consumed.
        assertFalse(press(activity, WebView.HitTestResult.IMAGE_TYPE, "https://example.com/a.png"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission, a plain link hit is still not consumed.
        assertFalse(press(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/"));
        AppConfig.enabled = false;
        // With AppConfig.enabled false, an image-link press is consumed but shows no dialog.
        // getLatestDialog stays null because this test opened none.
        assertTrue(press(activity, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://example.com/a.png"));
        assertSame(null, ShadowDialog.getLatestDialog());
    }
}
