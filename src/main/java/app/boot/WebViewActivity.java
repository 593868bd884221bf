/*
 * onCreate loads the settings, finds the toolbar views, creates the one web view the settings pick
 * with its configurator, long-press and download handlers, and then loads either the home URL or
 * the URL the intent carries. Only one of x5WebView and systemWebView is ever set, and activeView
 * points at it; every method that touches the page tests activeView's type to reach the non-null
 * one. File picks come back through onActivityResult to whichever upload callback is pending.
 */
package app.boot;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.attachments.BridgeWebViewClient;
import app.attachments.EnterKeySubmitListener;
import app.attachments.PageWebViewClient;
import app.attachments.ToolbarClickListener;
import app.boot.web.PlatformWebView;
import app.boot.web.TbsWebView;
import app.browser.R;
import app.config.AppConfig;
import app.permissions.PermissionRequester;
import app.task.TitleFocusListener;
import app.util.ToastUtil;
import app.web.WebViewConfigurator;
import app.web.WebViewConfigurator2;
import app.webview.WebLongClickHandler;
import app.webview.WebLongClickMenu;
import attachments.AttachmentHandler;
import ui.PageRefresher;

/**
 * The app's screen: the web view that the settings choose under a toolbar with the address field.
 * Started with a URL as its data, it is the in-app browser for that URL; else the main screen.
 */
public class WebViewActivity extends Activity {
    /**
     * Request code for the file chooser; onActivityResult hands every other code to the
     * superclass.
     */
    public static final int FILE_CHOOSER_REQUEST = 2;

    /**
     * The same object as this, for code that reads the activity from a field.
     */
    public final WebViewActivity activity = this;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs onDelayedMessage on the main thread for each message sent to this handler.
     */
    public final Handler delayedHandler = new Handler(Looper.getMainLooper(), this::onDelayedMessage);
    public PlatformWebView systemWebView;
    public TbsWebView x5WebView;
    /** The engine view in use. */
    public ViewGroup activeView;
    public EditText urlEditText;
    public View loadingView;
    public Button refreshButton;
    public Button homeButton;
    public Button stopButton;
    public Button startButton;
    public Button cancelButton;
    public Button backButton;
    public Button forwardButton;
    public ProgressBar progressBar;
    public PopupWindow menuPopup;
    /**
     * Pending upload answers, one per callback type; onActivityResult calls each one that is set
     * and then clears it, so each is answered once.
     */
    public ValueCallback<Uri[]> platformUploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> valueCallbackUris;
    public com.tencent.smtt.sdk.ValueCallback<Uri> valueCallbackUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything below, because useX5 and themeColor come from the settings it
        // loads.
        AppConfig.prepare(this);
        setContentView(R.layout.activity_main);
        urlEditText = findViewById(R.id.url_edit_text);
        loadingView = findViewById(R.id.loading_view);
        refreshButton = findViewById(R.id.refresh_button);
        homeButton = findViewById(R.id.home_button);
        stopButton = findViewById(R.id.stop_button);
        startButton = findViewById(R.id.start_button);
        cancelButton = findViewById(R.id.cancel_button);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        progressBar = findViewById(R.id.progress_bar);
        TextView hint = new TextView(this);
        hint.setText(R.string.fullscreen_hint);
        hint.setBackgroundColor(Color.WHITE);
        menuPopup = new PopupWindow(hint, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty setting keeps the layout's own colour; a value such as "#3F51B5" is parsed, and
        // one that Color.parseColor cannot read throws IllegalArgumentException here.
        if (!"".equals(AppConfig.themeColor)) {
            findViewById(R.id.toolbar).setBackgroundColor(Color.parseColor(AppConfig.themeColor));
        }

        // An intent without data is the normal start; openInBrowser sets data, which makes the new
        // instance an in-app browser for that URL.
        boolean mainScreen = getIntent().getData() == null;
        if (AppConfig.useX5) {
            x5WebView = new TbsWebView(this);
            x5WebView.setDrawingCacheEnabled(true);
            new WebViewConfigurator2(this, x5WebView, progressBar, this);
            x5WebView.setOnLongClickListener(new WebLongClickHandler(this, x5WebView));
            x5WebView.setDownloadListener(new PageRefresher(this));
            // Only the main screen gets a page client in this method; the in-app browser gets none
            // here.
            if (mainScreen) {
                x5WebView.setWebViewClient(new PageWebViewClient(0, this));
            }
            activeView = x5WebView;
        } else {
            systemWebView = new PlatformWebView(this);
            new WebViewConfigurator(this, systemWebView, progressBar, this);
            systemWebView.setOnLongClickListener(new WebLongClickMenu(this, systemWebView));
            systemWebView.setDownloadListener(new AttachmentHandler(this));
            if (mainScreen) {
                systemWebView.setWebViewClient(new BridgeWebViewClient(0, this));
            }
            activeView = systemWebView;
        }
        ((ViewGroup) findViewById(R.id.web_container)).addView(activeView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        urlEditText.setOnKeyListener(new EnterKeySubmitListener(this));
        urlEditText.setOnFocusChangeListener(new TitleFocusListener(this, 1));
        refreshButton.setOnClickListener(new ToolbarClickListener(this, ToolbarClickListener.REFRESH));
        homeButton.setOnClickListener(new ToolbarClickListener(this, ToolbarClickListener.HOME));
        stopButton.setOnClickListener(new ToolbarClickListener(this, ToolbarClickListener.STOP));
        backButton.setOnClickListener(new ToolbarClickListener(this, ToolbarClickListener.BACK));
        forwardButton.setOnClickListener(new ToolbarClickListener(this, ToolbarClickListener.FORWARD));
        // A fresh view has no history yet, so back and forward start disabled.
        updateNavButtons();

        // The in-app browser loads the intent's data string, which is the URL passed to
        // openInBrowser.
        loadUrl(mainScreen ? AppConfig.homeUrl : getIntent().getDataString());
    }

    /** Message 0, sent 5 s after a page of the main screen finished: the page shows, the bar goes. */
    private boolean onDelayedMessage(Message message) {
        // Other codes return false, so the handler's default handling runs instead.
        if (message.what != 0) {
            return false;
        }
        progressBar.setVisibility(View.GONE);
        activeView.setVisibility(View.VISIBLE);
        return true;
    }

    public static boolean isWebUrl(WebViewActivity activity, String url) {
        // True for http: and https: addresses, as URLUtil.isNetworkUrl checks; a file: or intent:
        // URL gives false.
        return URLUtil.isNetworkUrl(url);
    }

    /** Opens the URL in this app's in-app browser. */
    public static void openInBrowser(Activity activity, String url) {
        // The URL travels as intent data, so the new activity's onCreate sees data and acts as an
        // in-app browser, using the engine from the same settings.
        activity.startActivity(new Intent(activity, WebViewActivity.class).setData(Uri.parse(url)));
    }

    /** Hands the URL to another app, or tells the user that none takes it. */
    public static void openExternalUrl(WebViewActivity activity, String url) {
        // A failed handoff shows the no_app text as a short toast.
        if (!activity.openDeepLink(activity, url)) {
            ToastUtil.show(activity, activity.getString(R.string.no_app));
        }
    }

    /** True when another app took the URL. */
    public boolean openDeepLink(Activity activity, String url) {
        // ACTION_VIEW lets the system choose the receiving app; when no app handles the URL,
        // startActivity throws ActivityNotFoundException and this returns false.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public void loadUrl(String url) {
        // Sends the URL to the active engine; the other engine's field is null.
        if (activeView instanceof TbsWebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    /** Shows the page's URL or title in the address field. */
    public void onUrlEntered(String text) {
        urlEditText.setText(text);
    }

    public void updateNavButtons() {
        boolean x5 = activeView instanceof TbsWebView;
        // The enabled state mirrors the active view's history at this moment and does not follow
        // later navigation by itself.
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    public void applyFullscreen(boolean fullscreen) {
        // FLAG_FULLSCREEN hides the status bar while it is set; clearing it brings the bar back.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Lets the user pick a file for the page's upload. */
    public void showOptionsDialog() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(Intent.createChooser(pick, null), FILE_CHOOSER_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_REQUEST) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled pick, or a result without data, yields null, which still answers the
        // callbacks so the page's upload request ends.
        Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
        // The array callbacks get a one-element array for one pick and null for none.
        Uri[] pickedList = picked == null ? null : new Uri[]{picked};
        if (platformUploadCallback != null) {
            platformUploadCallback.onReceiveValue(pickedList);
            platformUploadCallback = null;
        }
        if (valueCallbackUris != null) {
            valueCallbackUris.onReceiveValue(pickedList);
            valueCallbackUris = null;
        }
        if (valueCallbackUri != null) {
            // The single-URI callback gets the bare URI.
            valueCallbackUri.onReceiveValue(picked);
            valueCallbackUri = null;
        }
    }

    public boolean checkStoragePermission() {
        // True only when WRITE_EXTERNAL_STORAGE is granted right now; this checks and never asks.
        return PermissionRequester.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
