/*
 * Exposes three methods to page JavaScript through @JavascriptInterface, on an object holding the
 * shared WebViewConfigurator2. down hands a URL and target to DownloadTask on the UI thread.
 * getSource compares its argument with two decoded strings and sets MainApplication.debugMode, and
 * openImage does nothing. decodeText turns the encoded literals into plain text for those
 * comparisons.
 */
package app.web;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.webkit.JavascriptInterface;

import app.boot.MainApplication;
import app.boot.WebViewActivity;

import java.util.Collections;
import java.util.Locale;

public final class JsBridge2 {
    public final WebViewConfigurator2 holder;

    public JsBridge2(WebViewConfigurator2 holder) {
        super();

        this.holder = holder;
        placeholder();
    }
    @JavascriptInterface
    public void down(String url, String target) {
        // JavaScript interface calls run off the UI thread, so the download task with mode 1 is
        // posted to the UI thread; the context must be a WebViewActivity.
        Context ctx = this.holder.context;
        ((WebViewActivity) ctx).runOnUiThread(new DownloadTask(ctx, target, url, 1));
        placeholder();
    }

    @JavascriptInterface
    public void getSource(String src) {
        placeholder();
        ignore("x5rHmsSPx5bHlsSPdHJ1ZceWx5bEj2Xun4jEkQ==", "x5rHmsSPx5bHlsSPdHJ1ZceWx5bEj2Xun4jEkQ==");
        String validate = decodeText("x5rHmsSPx5bHlsSPdHJ1ZceWx5bEj2Xun4jEkQ==");

        // A match with the first string sets debugMode to true. A match with the second sets it to
        // false, because validate.equals(src) is then false. Any other input leaves it unchanged.
        if (validate.equals(src)) {
            MainApplication.debugMode = validate.equals(src);
        } else {
            placeholder();
            Thread.yield();
            if (decodeText("x5pjxJHHlseWxI9mYWxzZceWx5bEj2XDvMST").equals(src)) {
                MainApplication.debugMode = validate.equals(src);
            }
        }

        placeholder();
    }

    @JavascriptInterface
    public void openImage(String src) {
        placeholder();
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it; returns the input on failure
    public static String decodeText(String src) {
        String textToMatch;
        try {
            Collections.emptyList();
            byte[] data = Base64.decode(src, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String text = new String(data);
            placeholder();
            Runtime.getRuntime();
            // If the decoded text lacks this separator, parts[1] throws and the catch returns src
            // unchanged.
            String[] parts = text.split("\u01d6\u01d6\u010f");
            Resources.getSystem();
            textToMatch = parts[1];
        } catch (Exception e) {
            placeholder();
            return src;
        }

        Locale.getDefault();
        placeholder();
        placeholder();
        Thread.currentThread();
        String textTransformed = textToMatch.replace("\\'", "'");
        Looper.getMainLooper();
        placeholder();
        System.currentTimeMillis();
        placeholder();
        ignore("\n", "\n");
        // Literal backslash-n sequences become real newlines; literal backslash-r sequences are
        // removed next.
        textTransformed = textTransformed.replace("\\n", "\n");
        placeholder();
        Parcel.obtain();
        placeholder();
        VelocityTracker.obtain();
        textTransformed = textTransformed.replace("\\r", "");
        placeholder();
        return textTransformed;
    }
    /**
     * Returns a constant string that callers here ignore.
     */
    public static String placeholder(){
        return "prium65bl9c";
    }
    public static void ignore(String param1, String param2) {
    }
}
