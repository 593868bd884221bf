/*
 * Configures a Tencent X5 TbsWebView and its progress bar for a WebViewActivity and animates that
 * progress bar. The constructor builds a page client, a chrome client and a JS bridge around this
 * instance, then loads the text zoom from shared preferences and applies the web settings, X5
 * extension options and focus. It attaches the clients only at the end. The public fields hold
 * state for those collaborators, and progressAnimator is replaced on each animateProgress call.
 * decodeBase64 supplies the names used for the bridge, storage directories and extension keys.
 */
package app.web;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import app.boot.MainApplication;
import app.boot.Strings;
import app.boot.WebViewActivity;
import app.boot.web.TbsWebView;
import app.attachments.PageWebViewClient;
import app.config.AppConfig;
import app.util.WebUtils;

import java.util.Locale;
import java.util.concurrent.Executors;

public final class WebViewConfigurator2 {
    /**
     * Left null by the constructor; public so the collaborators handed this instance can reach it.
     */
    public View customView;
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View fullscreenView;
    /**
     * At most one animator is kept; animateProgress cancels a running one before replacing it.
     */
    public ValueAnimator progressAnimator;
    public int progress = 0;
    public final WebViewActivity host;
    public final TbsWebView webView;
    public final ProgressBar progressBar;
    public final Context context;
    /**
     * Cached once from getSettings() and used for the image-blocking and text-zoom settings.
     */
    public WebSettings webSettings;

    @SuppressLint({"SetJavaScriptEnabled"})
    public WebViewConfigurator2(WebViewActivity host, TbsWebView webView, ProgressBar progressBar, WebViewActivity context) {
        // The clients and bridge receive this before the fields are assigned, but the clients are
        // attached to the web view only after configuration finishes.
        PageWebViewClient pageClient = new PageWebViewClient(1, this);
        BrowserChromeClient2 chromeClient = new BrowserChromeClient2(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.webSettings = webView.getSettings();
        JsBridge2 jsBridge = new JsBridge2(this);
        emptyText();
        ignore("",
                "");
        webView.addJavascriptInterface(jsBridge,
                Strings.decode(decodeBase64("")));
        WebSettings currentSettings = this.webSettings;
        currentSettings.setBlockNetworkImage(false);
        // Preferences cannot be opened without the application instance, so construction fails
        // with IllegalStateException if it is not set yet.
        Context appContext = MainApplication.instance;
        if (appContext == null) {
            throw new IllegalStateException();
        }
        // The current static zoom serves as the default when no value is stored.
        int storedZoom = WebUtils.textZoom;
        SharedPreferences preferences = AppConfig.prefs;
        emptyText();
        Thread.currentThread();
        // Preferences are opened lazily in multi-process mode and cached in AppConfig.prefs for
        // later reads.
        if (preferences == null) {
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences loadedPreferences = AppConfig.prefs;
        emptyText();
        Runtime.getRuntime();
        // Text zoom below 50 is reset to 100 and written back
        if ((WebUtils.textZoom = loadedPreferences.getInt("", storedZoom)) < 50) {
            // For example, a stored 30 becomes 100 and 100 is committed, while a stored 50 or 120
            // is used unchanged.
            WebUtils.textZoom = 100;
            Context resetContext = MainApplication.instance;
            if (resetContext == null) {
                throw new IllegalStateException();
            }
            int resetZoom = WebUtils.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = resetContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            // commit() writes synchronously, so the corrected value is saved before the zoom is
            // applied.
            AppConfig.prefs.edit().putInt("", resetZoom).commit();
        }
        int textZoom = WebUtils.textZoom;
        this.webSettings.setTextZoom(textZoom);
        // Settings are fetched again from the web view for the remaining configuration.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        // A wide viewport with overview mode lays the page out at its declared width and scales it
        // to fit, while user zoom stays disabled.
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String userAgent = AppConfig.userAgent;
        emptyText();
        ignore("", "");
        // The user agent is overridden only when the configured value differs from the empty
        // string; otherwise the engine's default is kept.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        int cacheMode;
        if (AppConfig.useDefaultCache) {
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        settings.setCacheMode(cacheMode);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setAppCacheEnabled(AppConfig.useDefaultCache);
        // Long.MAX_VALUE places no size cap on the app cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        Context applicationContext = webView.getContext().getApplicationContext();
        emptyText();
        Runtime.getRuntime();
        // getDir creates the directory in the app's private storage if it does not exist, and the
        // path is handed to the engine.
        settings.setAppCachePath(applicationContext.getDir(Strings.decode(decodeBase64("")),
                Context.MODE_MULTI_PROCESS).getPath());
        Context viewContext = webView.getContext();
        emptyText();
        ignore("",
                "");
        settings.setDatabasePath(viewContext.getDir(Strings.decode(decodeBase64("")),
                Context.MODE_MULTI_PROCESS).getPath());
        // The android.webkit constant is passed to the X5 settings, so an HTTPS page never loads
        // HTTP subresources.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The extension is null when the X5 core is not in use, in which case these options are
        // skipped; otherwise two boolean flags and one int are sent through invokeMiscMethod.
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            emptyText();
            Looper.getMainLooper();
            bundle.putBoolean(Strings.decode(decodeBase64("")),
                    true);
            emptyText();
            ignore("",
                    "");
            bundle.putBoolean(Strings.decode(decodeBase64("")),
                    false);
            emptyText();
            Runtime.getRuntime();
            bundle.putInt(Strings.decode(decodeBase64("")),
                    1);
            IX5WebViewExtension extension = webView.getX5WebViewExtension();
            emptyText();
            ignore("",
                    "");
            extension.invokeMiscMethod(Strings.decode(decodeBase64("")),
                    bundle);
        }
        IX5WebViewExtension x5WebViewExtension = webView.getX5WebViewExtension();
        if (x5WebViewExtension != null) {
            // This keeps the scrollbars visible instead of letting them fade out.
            x5WebViewExtension.setScrollBarFadingEnabled(false);
        }
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        // A range of 0 to 100 matches the progress values a chrome client reports.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are attached last, so their callbacks see a fully configured web view.
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        emptyText();
    }

    public static String emptyText() {
        return "";
    }

    public static void ignore(String first, String second) {}

    // Decodes Base64, takes the second split part and applies the replacements; returns the input on failure
    public static String decodeBase64(String encoded) {
        String payload;
        try {
            // Flag 0 is Base64.DEFAULT, and malformed input throws IllegalArgumentException, which
            // leads to the catch below.
            byte[] bytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String decoded = new String(bytes);
            emptyText();
            ignore("", "");
            String[] parts = decoded.split("");
            VelocityTracker.obtain();
            // This needs at least two split parts; fewer throw ArrayIndexOutOfBoundsException,
            // which is caught so the input is returned.
            payload = parts[1];
        } catch (Exception e) {
            emptyText();
            return encoded;
        }
        Executors.defaultThreadFactory();
        emptyText();
        ignore("\\'", "\\'");
        emptyText();
        Locale.getDefault();
        // This turns an escaped single quote back into a plain quote.
        String unescaped = payload.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        emptyText();
        ViewConfiguration.getPressedStateDuration();
        emptyText();
        Runtime.getRuntime();
        String withNewlines = unescaped.replace("", "\n");
        emptyText();
        emptyText();
        Parcel.obtain();
        String result = withNewlines.replace("", "");
        System.currentTimeMillis();
        emptyText();
        return result;
    }

    /**
     * This animates the progress bar value from from to to over duration milliseconds; for
     * example, (0, 100, 300) rises quickly at first and eases into 100 after 300 ms.
     */
    public final void animateProgress(int from, int to, int duration) {
        ValueAnimator runningAnimator = this.progressAnimator;
        if (runningAnimator != null && runningAnimator.isRunning()) {
            // Update listeners are removed before cancel so the old animator pushes no further
            // values, though its AnimatorListener still receives the cancel and end callbacks.
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        this.progressAnimator = ValueAnimator.ofInt(new int[]{from, to});
        // The listeners receive this instance so they can update the progress bar and this
        // object's state.
        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(1, this));
        this.progressAnimator.setDuration(((long) duration));
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        emptyText();
    }
}
