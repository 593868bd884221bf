/*
 * Routes the callbacks of an X5 (Tencent) WebView to one of two hosts, chosen by the mode given at
 * construction. Mode 0 drives a WebViewActivity: it keeps web links matching configured keywords
 * inside the app, sends other links out, and on page finish tints the UI, updates navigation and
 * injects scripts. Other modes drive a WebViewConfigurator2: they report URLs and titles to its
 * host activity and hand some schemes to an Intent. For those modes, shouldOverrideUrlLoading
 * shows and animates the progress bar and onPageFinished hides it again. In mode 1, calls with a
 * WebResourceRequest go through the String overload.
 */
package app.attachments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.boot.Strings;
import app.boot.WebViewActivity;
import app.web.WebViewConfigurator2;

import app.util.WebUtils;
import app.config.AppConfig;

public final class PageWebViewClient
extends WebViewClient {

    /**
     * Selects the behaviour in every callback; only 0 and 1 are tested, and any other value takes
     * the default branches.
     */
    public final int mode;
    /**
     * Must be a WebViewActivity when mode is 0 and a WebViewConfigurator2 otherwise, because the
     * callbacks cast it without checking and a mismatch throws ClassCastException.
     */
    public final Object target;

    /**
     * Stores both values as given, with no validation; the pairing of mode and target is checked
     * only when the first cast runs.
     */
    public PageWebViewClient(final int n, final Object o) {
        super();
        this.mode = n;
        this.target = o;
    }

    /**
     * In mode 1, returning null lets the WebView fetch every resource itself with no substituted
     * response; other modes keep the superclass behaviour.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(final WebView webView, final String string) {
        WebResourceResponse response;
        switch (mode) {
        case 1: {
            response = null;
            break;
        }
        default: {
            response = super.shouldInterceptRequest(webView, string);
            break;
        }
        }
        return response;
    }

    @Override
    public final void onReceivedError(final WebView webView, final int errorCode, final String description, final String failingUrl) {
        // Both branches delegate to the superclass, so errors are handled the same in every mode.
        switch (this.mode) {
        case 1: {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            break;
        }
        default: {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            break;
        }
        }
    }

    @Override
    public final void onPageStarted(final WebView webView, final String string, final Bitmap bitmap) {
        switch (this.mode) {
        // Mode 1 tells the host activity which URL is starting and skips the superclass call; the
        // host may be detached, hence the null check.
        case 1: {
            final WebViewConfigurator2 webViewConfigurator2 = (WebViewConfigurator2)this.target;
            final WebViewActivity webViewActivity = webViewConfigurator2.host;
            if (webViewActivity != null) {
                webViewActivity.onUrlEntered(string);
            }
            break;
        }
        default: {
            super.onPageStarted(webView, string, bitmap);
            break;
        }
        }
    }

    @Override
    public final void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        switch (this.mode) {
        // Mode 1 cancels on any certificate error, so such a page does not load; other modes defer
        // to the superclass default.
        case 1: {
            sslErrorHandler.cancel();
            break;
        }
        default: {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            break;
        }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final WebResourceRequest webResourceRequest) {
        boolean handled;
        switch (mode) {
        // Unwrapping the request to its URL string sends both callback forms through the same
        // decision in the String overload.
        case 1: {
            final String string = webResourceRequest.getUrl().toString();
            handled = shouldOverrideUrlLoading(webView, string);
            break;
        }
        default: {
            handled = super.shouldOverrideUrlLoading(webView, webResourceRequest);
            break;
        }
        }
        return handled;
    }

    @Override
    public final void onLoadResource(final WebView webView, final String string) {
        // Both branches call the superclass, so resource loads are not altered in any mode.
        switch (this.mode) {
        case 1: {
            super.onLoadResource(webView, string);
            break;
        }
        default: {
            super.onLoadResource(webView, string);
            break;
        }
        }
    }

    @Override
    public final void onPageFinished(final WebView webView, final String string) {
        switch (this.mode) {
        case 0: {
            super.onPageFinished(webView, string);
            final WebViewActivity webViewActivity2 = (WebViewActivity)this.target;
            // Only with no configured theme colour is the colour sampled from the rendered page:
            // the pixel at x=100, y=3 near the top edge is passed to applyPixelColor. A null
            // drawing cache skips the tint.
            final String string2 = AppConfig.themeColor;
            if ("".equals(string2)) {
                final Bitmap bitmap = webView.getDrawingCache();
                if (bitmap != null) {
                    final int pixel = bitmap.getPixel(100, 3);
                    WebUtils.applyPixelColor(webViewActivity2, pixel);
                }
            }
            // Posts message 0 to the activity's handler after 5000 ms; every finished page queues
            // another one.
            webViewActivity2.delayedHandler.sendEmptyMessageDelayed(0, 5000);
            // The navigation buttons are refreshed only on API 16 (Jelly Bean) and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webViewActivity2.updateNavButtons();
            }
            // The configured custom script runs first, then the default script unless disabled,
            // then a script built from three parts whose middle part is included only when
            // appendExtraScript is set.
            final String string3 = AppConfig.customScript;
            if (!"".equals(string3)) {
                final String string4 = AppConfig.customScript;
                webViewActivity2.x5WebView.evaluateJavascript(string4, null);
            }
            if (!AppConfig.defaultScriptDisabled) {
                final WebView webView2 = webViewActivity2.x5WebView;
                webView2.evaluateJavascript(Strings.decode(decodeBase64Text("")), null);
            }
            final WebView webView3 = webViewActivity2.x5WebView;
            final StringBuilder stringBuilder_1 = new StringBuilder(Strings.decode(decodeBase64Text("")));
            String string5;
            if (AppConfig.appendExtraScript) {
                string5 = Strings.decode(decodeBase64Text(""));
            } else {
                string5 = "";
            }
            final String string6 = stringBuilder_1.append(string5).append(Strings.decode(decodeBase64Text(""))).toString();
            webView3.evaluateJavascript(string6, null);
            break;
        }
        default: {
            final WebViewConfigurator2 webViewConfigurator2 = (WebViewConfigurator2)this.target;
            // Reverses what shouldOverrideUrlLoading did: the progress bar is hidden and the page
            // view shown.
            webViewConfigurator2.progressBar.setVisibility(View.GONE);
            webViewConfigurator2.webView.setVisibility(View.VISIBLE);
            final WebViewActivity webViewActivity = webViewConfigurator2.host;
            if (webViewActivity != null) {
                // The same host callback that received the URL in onPageStarted now receives the
                // page title.
                webViewActivity.onUrlEntered(webView.getTitle());
            }
            super.onPageFinished(webView, string);
            break;
        }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String string) {
        switch (this.mode) {
        case 0: {
            final WebViewActivity webViewActivity = (WebViewActivity)this.target;
            boolean handled = true;
            // Web URLs may load in place; any other URL goes to openExternalUrl and the load is
            // reported as handled.
            if (WebViewActivity.isWebUrl(webViewActivity, string.toLowerCase())) {
                final String keywordList = AppConfig.internalUrlPatterns;
                // An empty pattern list keeps every web URL inside the WebView.
                if (!keywordList.equals("")) {
                    final String[] keywords = keywordList.split(",");
                    boolean matched = false;
                    for (final String keyword : keywords) {
                        if (string.toLowerCase().contains(keyword.toLowerCase())) {
                            matched = true;
                            break;
                        }
                    }
                    // URLs matching none of the configured keywords leave the app
                    if (!matched) {
                        WebViewActivity.openInBrowser(webViewActivity.activity, string);
                        return true;
                    }
                }
                // Returning false lets the WebView load the matched URL itself.
                handled = false;
            } else {
                WebViewActivity.openExternalUrl(webViewActivity, string);
            }
            return handled;
        }

        default: {
            final WebViewConfigurator2 webViewConfigurator2 = (WebViewConfigurator2)this.target;
            // Any break out of this block skips the Intent path and falls through to the progress
            // reset and in-page load below.
            loadInPage: {
                final Uri uri;
                final boolean bl_0;
                try {
                    if (string.startsWith(Strings.decode(decodeBase64Text("")))) {
                        break loadInPage;
                    }
                    if (string.startsWith(Strings.decode(decodeBase64Text("")))) {
                        break loadInPage;
                    }
                    // Any URL beginning with "ftp", such as ftp: or ftps:, loads in the page.
                    if (string.startsWith("ftp")) {
                        break loadInPage;
                    }
                    uri = Uri.parse(string);
                    // A URI without a scheme, such as a relative "page.html", loads in the page.
                    if (TextUtils.isEmpty(uri.getScheme())) {
                        break loadInPage;
                    }
                    bl_0 = string.startsWith(Strings.decode(decodeBase64Text("")));
                } catch (Exception e) {
                    // A failure in any of these checks also loads the URL in the page rather than
                    // propagating.
                    break loadInPage;
                }
                final String string7 = Strings.decode(decodeBase64Text(""));
                try {
                    // Unknown schemes are swallowed without opening anything
                    if (!bl_0
                            && !string.startsWith(Strings.decode(decodeBase64Text("")))
                            && !string.startsWith("")
                            && !string.startsWith(Strings.decode(decodeBase64Text("")))
                            && !string.startsWith(Strings.decode(decodeBase64Text("")))
                            && !string.startsWith(Strings.decode(decodeBase64Text("")))
                            && !string.startsWith(Strings.decode(decodeBase64Text("")))
                            && !string.startsWith(Strings.decode(decodeBase64Text("")))
                            && !string.startsWith(string7)
                            && !string.startsWith(Strings.decode(decodeBase64Text("")))) {
                        return true;
                    }
                    final String string8 = Strings.decode(decodeBase64Text(""));
                    final Intent intent = new Intent(string8, uri);
                    // If startActivity throws, for example when no activity handles the Intent,
                    // control falls through to the in-page load.
                    webViewConfigurator2.context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    // fall back to loading inside the page
                }
            }
            // Restarts the progress display for the new load: the bar is reset to 0, shown, and
            // animated from 0 to 95 over 400 units. Returning false lets the WebView load the URL.
            webViewConfigurator2.progress = 0;
            webViewConfigurator2.progressBar.setProgress(0);
            webViewConfigurator2.progressBar.setVisibility(View.VISIBLE);
            webViewConfigurator2.animateProgress(0, 95, 400);
            return false;
        }
        }
    }

/**
 * Base64-decodes with DEFAULT flags and the platform default charset, then keeps element 1 of the
 * split. Any failure, such as malformed Base64 or fewer than two elements, returns the input
 * unchanged, so callers always get a String back.
 */
public static String decodeBase64Text(String encoded) {
    String value;
    try {
        byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
        String decodedText = new String(decoded);
        // Take the second field of the decoded text
        value = decodedText.split("")[1];
    } catch (Exception e) {
        return encoded;
    }
    // Replace special characters in the extracted text
    value = value.replace("\\'", "'").replace("", "\n").replace("", "");
    return value;
}

// Does nothing.
public static void ignore(String first, String second) {
}

// Always returns an empty string.
public static String emptyString() {
    return "";
}

}
