/*
 * Exposes methods to page JavaScript once this object is added to a WebView. down hands a data URL
 * and file name to a DownloadTask on the UI thread. getSource switches MainApplication.debugMode
 * on or off when the page sends one of two decoded values. decodeScript Base64-decodes those
 * values, keeps the text after its delimiter and unescapes it.
 */
package app.web;

import android.content.Context;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.boot.MainApplication;
import app.boot.WebViewActivity;

import java.util.concurrent.Executors;

public final class JsBridge {
    public final WebViewConfigurator state;

    public JsBridge(WebViewConfigurator state) {
        this.state = state;

        tag();
    }

    // Returns a fixed marker string.
    public static String tag() {
        return "zb0g1p8b49kpm37lg83ogq8o70zo";
    }

    /**
     * Base64-decodes, splits on a fixed delimiter and keeps the second piece. It then turns
     * backslash-apostrophe into an apostrophe and backslash-n into a newline, and drops
     * backslash-r. On any exception, including text without the delimiter, the input comes back
     * unchanged.
     */
    public static String decodeScript(final String encoded) {
        String decoded;
        try {
            // Decode Base64 into bytes and convert to string.
            ViewConfiguration.getPressedStateDuration();
            final byte[] rawBytes = Base64.decode(encoded, 0);
            Thread.yield();
            final String decodedCandidate = new String(rawBytes);
            tag();
            Parcel.obtain();
            final String delimiter = "\u01d8\u01d6\u0111";
            final String[] parts = decodedCandidate.split(delimiter);
            decoded = parts[1];
        } catch (final Exception ignored) {
            tag();
            return encoded;
        }

        // Remove escaped apostrophes.
        Executors.defaultThreadFactory();
        tag();
        logPairScript("\\'", "\\'");
        tag();
        Thread.yield();
        final String escapedQuote = "\\" + "'";
        final String unescapedQuotes = decoded.replace(escapedQuote, "'");
        Parcel.obtain();
        tag();

        // Convert escaped newlines to real newlines.
        logPairScript("\\n", "\\n");
        tag();
        System.nanoTime();
        final String escapedNewline = "\\" + "n";
        final String newlineDecoded = unescapedQuotes.replace(escapedNewline, "\n");
        Thread.yield();
        tag();

        // Remove escaped carriage returns.
        logPairScript("\\r", "\\r");
        tag();
        logPairScript("", "");
        final String escapedCarriageReturn = "\\" + "r";
        final String cleanedScript = newlineDecoded.replace(escapedCarriageReturn, "");
        tag();
        return cleanedScript;
    }

    public static void logPairScript(final String a, final String b) {
    }

    // ================================================================================
    // JavaScript Interface - Exposed to Web
    // ================================================================================

    @JavascriptInterface
    public void down(final String dataUrl, final String fileName) {
        // JavaScript interface methods run on a WebView background thread, so the save is posted
        // to the UI thread, where its toasts and permission request run. Mode 0 selects
        // DownloadTask's first branch.
        final Context context = this.state.context;
        ((WebViewActivity) context).runOnUiThread(new DownloadTask(context, fileName, dataUrl, 0));
        tag();
    }

    @JavascriptInterface
    public void getSource(final String text) {
        tag();
        System.nanoTime();

        // Text equal to this first decoded value sets debugMode true, and text equal to the second
        // sets it false. Any other text leaves debugMode as it was.
        final String onValue = decodeScript("w7xixJPHmMeWxJF0cnVlx5jHlsSRY+6fiMST");
        if (!onValue.equals(text)) {
            tag();
            ViewConfiguration.getPressedStateDuration();
            final String offValue = decodeScript("w7llxJXHmMeWxJFmYWxzZceYx5bEkcO6w7rEgQ==");
            if (offValue.equals(text)) {
                final boolean offCheck = onValue.equals(text);
                MainApplication.debugMode = offCheck;
            }
        } else {
            final boolean onCheck = onValue.equals(text);
            MainApplication.debugMode = onCheck;
        }

        tag();
    }

    @JavascriptInterface
    public void openImage(final String src) {
        this.state.getClass();
        tag();
    }
}
