/*
 * Sets up a PlatformWebView: it creates its WebViewClient, chrome client and JavaScript bridge,
 * loads the text zoom from shared preferences, applies WebSettings and styles the progress bar. It
 * also holds the state that the clients read and write: the custom view, its callback, the
 * progress animator and the progress value. Both clients receive this before its fields are
 * assigned, and they are attached to the view only at the end of the constructor. animateProgress
 * drives progress changes through a ValueAnimator whose listeners are created with this instance.
 */
package app.web;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import app.attachments.BridgeWebViewClient;
import app.boot.MainApplication;
import app.boot.Strings;
import app.boot.WebViewActivity;
import app.boot.web.PlatformWebView;
import app.config.AppConfig;
import app.util.WebUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class WebViewConfigurator {
    public final WebViewActivity host;
    public final PlatformWebView webView;
    public final ProgressBar progressBar;
    public final Context context;

    public WebSettings webSettings;

    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View videoLoadingView;

    public ValueAnimator progressAnimator;
    public int progress = 0;

    public WebViewConfigurator(final WebViewActivity host, final PlatformWebView webView, final ProgressBar progressBar, final WebViewActivity context) {
        super();

        final BridgeWebViewClient webViewClient = new BridgeWebViewClient(1, this);
        final BrowserChromeClient chromeClient = new BrowserChromeClient(this);

        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.webSettings = webView.getSettings();

        JsBridge jsBridge = new JsBridge(this);

        placeholder();
        ignore("YseaxInDvGHEiXhhdkhtTVNEWThlY3hJTnFZWFpoWDI5aWFtUEhuTVNEWXU2ZmlNU0TDvGHEiWTHmMSL",
                "YseaxInDvGHEiXhhdkhtTVNEWThlY3hJTnFZWFpoWDI5aWFtUEhuTVNEWXU2ZmlNU0TDvGHEiWTHmMSL");
        // The bridge is registered under a decoded name, and page scripts reach its methods
        // through that name.
        webView.addJavascriptInterface(jsBridge,
                Strings.decode(decodeText("YseaxInDvGHEiXhhdkhtTVNEWThlY3hJTnFZWFpoWDI5aWFtUEhuTVNEWXU2ZmlNU0TDvGHEiWTHmMSL")));
        this.webSettings.setBlockNetworkImage(false);

        // MainApplication.instance must already be set; otherwise construction fails with
        // IllegalStateException.
        final Context mainContext = MainApplication.instance;

        if (mainContext == null)
            throw new IllegalStateException();

        // The current WebUtils.textZoom serves as the default when the "ts" key is absent.
        int savedZoom = WebUtils.textZoom;
        SharedPreferences prefs = AppConfig.prefs;
        placeholder();
        Calendar.getInstance();

        // The "spn" preferences are opened once and cached in AppConfig.prefs for later use.
        if (prefs == null) {
            AppConfig.prefs = mainContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }

        SharedPreferences zoomPrefs = AppConfig.prefs;
        placeholder();
        ignore("ts", "ts");
        // A stored zoom below 50 is reset to 100 and written back
        if ((WebUtils.textZoom = zoomPrefs.getInt("ts", savedZoom)) < 50) {
            // Example: a stored 30 becomes 100 and is saved with a synchronous commit, while a
            // stored 120 is kept as it is.
            WebUtils.textZoom = 100;
            final Context appContext = MainApplication.instance;
            if (appContext == null)
                throw new IllegalStateException();
            int zoom = WebUtils.textZoom;
            if (AppConfig.prefs == null) {
                AppConfig.prefs = appContext.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            AppConfig.prefs.edit().putInt("ts", zoom).commit();
        }

        this.webSettings.setTextZoom(WebUtils.textZoom);

        final WebSettings ws = webView.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);

        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);

        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(false);
        ws.setLoadWithOverviewMode(true);

        String userAgent = AppConfig.userAgent;
        placeholder();
        ignore("", "");
        // An empty configured user agent keeps the engine's default string.
        if (!"".equals(userAgent)) {
            ws.setUserAgentString(AppConfig.userAgent);
        }

        int cacheMode;
        // LOAD_DEFAULT lets the cache follow HTTP headers, while LOAD_NO_CACHE always fetches from
        // the network.
        if (AppConfig.useDefaultCache) {
            cacheMode = WebSettings.LOAD_DEFAULT;
        } else {
            cacheMode = WebSettings.LOAD_NO_CACHE;
        }
        ws.setCacheMode(cacheMode);
        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);


        ws.setGeolocationEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

        Context applicationContext = webView.getContext().getApplicationContext();
        placeholder();
        ignore("ZmLEi8O8YcSJWm1YRWhXUEhuTVNEWTJGamFHVmp4NXpFZzhlWXc3ekVoUT09w7xhxInHlMeWxI0=",
                "ZmLEi8O8YcSJWm1YRWhXUEhuTVNEWTJGamFHVmp4NXpFZzhlWXc3ekVoUT09w7xhxInHlMeWxI0=");
        // getDir creates the named app directory if it does not yet exist.
        applicationContext.getDir(Strings.decode(decodeText("ZmLEi8O8YcSJWm1YRWhXUEhuTVNEWTJGamFHVmp4NXpFZzhlWXc3ekVoUT09w7xhxInHlMeWxI0=")),
                Context.MODE_MULTI_PROCESS).getPath();
        Context viewContext = webView.getContext();
        placeholder();
        ignore("x5hixI3DvGHEiVkyYkVoMlBIbk1TRFpHRjBZV0poYzJWang1ekVnOGVjWXNTSMO8YcSJw7pkxI8=",
                "x5hixI3DvGHEiVkyYkVoMlBIbk1TRFpHRjBZV0poYzJWang1ekVnOGVjWXNTSMO8YcSJw7pkxI8=");
        // The database path is another app directory, created by getDir if needed.
        ws.setDatabasePath(viewContext.getDir(Strings.decode(decodeText("x5hixI3DvGHEiVkyYkVoMlBIbk1TRFpHRjBZV0poYzJWang1ekVnOGVjWXNTSMO8YcSJw7pkxI8=")),
                Context.MODE_MULTI_PROCESS).getPath());
        // Blocks http resources from loading inside https pages.
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        ws.setLoadsImagesAutomatically(true);

        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setEnabled(true);

        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // A range of 0 to 100 matches the progress values WebView reports.
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // The clients are attached only after all settings above are applied.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        placeholder();
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it; returns the input on failure
    public static String decodeText(String src) {
        String textToMatch;
        try {
            System.currentTimeMillis();
            byte[] data = Base64.decode(src, Base64.DEFAULT);

            Collections.emptyList();
            String text = new String(data);
            placeholder();
            ignore("\u00fca\u0109", "\u00fca\u0109");
            // If the separator is missing, index 1 throws and the catch returns src unchanged.
            textToMatch = text.split("\u00fca\u0109")[1];
        } catch (Exception e) {
            placeholder();
            return src;
        }

        System.currentTimeMillis();
        placeholder();
        placeholder();
        Calendar.getInstance();

        String textTransformed = textToMatch.replace("\\'", "'");

        Thread.currentThread();
        placeholder();
        ignore("\\n", "\\n");
        placeholder();
        Locale.getDefault();

        // Example: the six characters a, backslash, n, b become a, newline, b.
        textTransformed = textTransformed.replace("\\n", "\n");

        Executors.defaultThreadFactory();
        placeholder();
        ignore("\\r", "\\r");
        placeholder();
        ignore("", "");

        // Literal backslash-r sequences are dropped entirely.
        textTransformed = textTransformed.replace("\\r", "");

        Collections.emptySet();
        placeholder();
        return textTransformed;
    }

    public final void animateProgress(final int from, final int to, final int dur) {
        // Update listeners are removed before cancel so the old animation stops writing progress;
        // its Animator listener still gets the cancel and end events.
        if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }

        // Example: from 96 to 100 with dur 100 runs for 100 ms and slows down near the end.
        this.progressAnimator = ValueAnimator.ofInt(from, to);

        this.progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));

        this.progressAnimator.setDuration(dur);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());

        this.progressAnimator.start();
        placeholder();
    }

    /**
     * Returns a constant that no caller uses; ignore has an empty body.
     */
    public static String placeholder(){
        return "zygxty78wni91e";
    }
    public static void ignore(String param1, String param2) {
    }
}
