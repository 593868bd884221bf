/*
 * Tests the download and debug switches that pages reach through the JS bridges. JsBridge is built
 * over the system chrome client's state, and JsBridge2 is taken from the X5 view's registered
 * interface. down receives a base64 data URL and is expected to save its bytes under a name from
 * the detected content type, tell the media scanner and toast the file name. It must refuse
 * without storage permission, for a name outside its folder, or for an unknown type.
 */
package app.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.util.Base64;

import app.AppTest;
import app.boot.MainApplication;
import app.boot.WebViewActivity;
import app.browser.R;
import app.config.AppConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends AppTest {
    /**
     * These are the bytes the tests save and compare. They are encoded without line breaks into
     * the data URL.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
    private static final String PNG_DATA_URL = "data:image/png;base64," + Base64.encodeToString(PNG, Base64.NO_WRAP);

    private static JsBridge systemBridge(WebViewActivity activity) {
        // The system bridge is not taken from the view here; a new one is built over the state the
        // chrome client holds.
        BrowserChromeClient chrome = (BrowserChromeClient) shadowOf((android.webkit.WebView) activity.systemWebView).getWebChromeClient();
        return new JsBridge(chrome.state);
    }

    private static JsBridge2 x5Bridge(WebViewActivity activity) {
        // The X5 bridge is the very instance registered on the inner system view.
        return (JsBridge2) shadowOf((android.webkit.WebView) activity.x5WebView.getView()).getJavascriptInterface("");
    }

    /** The one file that the media scanner was told of: the saved file, named after its detected type. */
    private static void assertSavedAsPng(WebViewActivity activity, String fileName) throws Exception {
        Set<String> scanned = ShadowMediaScannerConnection.getSavedPaths();
        assertEquals(1, scanned.size());
        File saved = new File(scanned.iterator().next());
        assertTrue(saved.getName().endsWith(".png"));
        assertArrayEquals(PNG, Files.readAllBytes(saved.toPath()));
        assertEquals(activity.getString(R.string.file_saved, saved.getName()), ShadowToast.getTextOfLatestToast());
        // The page's file name is not used: the saved name ends in .png from the content, and no
        // file by the page's name appears in the working directory.
        assertFalse(new File(fileName).getAbsoluteFile().exists());
    }

    @Test
    public void downSavesTheDataUrlWhenStorageMayBeWritten() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebViewActivity activity = startMain();
        systemBridge(activity).down(PNG_DATA_URL, "system.bin");
        assertSavedAsPng(activity, "system.bin");

        // Reset between engines, because the helper expects exactly one scanned path.
        ShadowMediaScannerConnection.reset();
        AppConfig.useX5 = true;
        activity = startMain();
        x5Bridge(activity).down(PNG_DATA_URL, "x5.bin");
        assertSavedAsPng(activity, "x5.bin");
    }

    @Test
    public void downSavesNothingWithoutPermissionOutsideTheFolderOrForAnUnknownType() {
        WebViewActivity activity = startMain();
        // Without the permission, down requests it and saves nothing.
        systemBridge(activity).down(PNG_DATA_URL, "denied.png");
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length > 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A name that climbs out of the folder and a type with no known extension are both
        // refused. The three refused calls leave no scanned file and show two toasts in all.
        systemBridge(activity).down(PNG_DATA_URL, "../escaped.png");
        systemBridge(activity).down("data:application/x-no-such-type;base64,AAAA", "");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        assertFalse(new File("denied.png").getAbsoluteFile().exists());
        assertFalse(new File("../escaped.png").getAbsoluteFile().exists());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void getSourceSwitchesDebugModeOnTrueAndFalseOnly() {
        JsBridge system = systemBridge(startMain());
        AppConfig.useX5 = true;
        JsBridge2 x5 = x5Bridge(startMain());
        // Only the exact strings "true" and "false" change the flag; any other text leaves it as
        // it was. Both bridges act on the same static MainApplication.debugMode.
        MainApplication.debugMode = false;
        system.getSource("true");
        assertTrue(MainApplication.debugMode);
        system.getSource("yes");
        assertTrue(MainApplication.debugMode);
        system.getSource("false");
        assertFalse(MainApplication.debugMode);
        x5.getSource("true");
        assertTrue(MainApplication.debugMode);
        x5.getSource("no");
        assertTrue(MainApplication.debugMode);
        x5.getSource("false");
        assertFalse(MainApplication.debugMode);
    }
}
