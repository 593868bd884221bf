/*
 * Connects a WebView's browser-chrome callbacks to the shared WebViewConfigurator state and to the
 * hosting activity. Full-screen video works in two calls. onShowCustomView attaches the page's
 * view to the window's decor view, and onHideCustomView detaches it and restores orientation and
 * fullscreen. The shared state holds that view and its callback between the two calls. JavaScript
 * alerts and confirms become app dialogs whose buttons answer the JsResult through
 * JsResultListener codes, and permission prompts run as a BackgroundTask on the UI thread. Page
 * progress toggles the progress bar and the WebView's visibility. The context in state is cast to
 * Activity or WebViewActivity throughout, so it must be one.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.attachments.AlertDialogBuilder;

import app.boot.MainApplication;
import app.boot.WebViewActivity;

import app.task.BackgroundTask;

import app.webview.WebViewEvent;

import java.util.Locale;
import java.util.concurrent.Executors;

import app.config.AppConfig;

import app.browser.R;

import org.greenrobot.eventbus.EventBus;

public final class BrowserChromeClient extends WebChromeClient {
    public static final int MODE_NONE = 0;
    /**
     * Shared with the rest of the browser: this client reads and writes its context, views,
     * progress and custom-view fields.
     */
    public final WebViewConfigurator state;

    public BrowserChromeClient(WebViewConfigurator state) {
        super();

        this.state = state;

        tag();
    }

    public static void logPair(final String raw, final String normalized) {
    }

    /**
     * Base64-decodes the input, splits the text on a fixed delimiter and keeps the second piece.
     * It then turns backslash-apostrophe into an apostrophe and backslash-n into a newline, and
     * drops backslash-r. Any failure returns the input unchanged, for example invalid Base64, or
     * text without the delimiter (parts then has one element, so parts[1] throws). For example,
     * decoded text "A" + delimiter + "it\'s\nok" yields "it's", a newline and "ok"; pieces after
     * the second are dropped.
     */
    public static String decodeText(final String encoded) {
        String decoded;
        try {
            Parcel.obtain();
            // Flag 0 is Base64.DEFAULT; the bytes become text in the platform default charset.
            final byte[] rawBytes = Base64.decode(encoded, 0);
            Looper.getMainLooper();
            final String decodedCandidate = new String(rawBytes);
            tag();
            ViewConfiguration.getPressedStateDuration();
            final String delimiter = "\u00fab\u010d";
            // String.split takes a regular expression; these delimiter characters have no regex
            // meaning, so they match literally.
            final String[] parts = decodedCandidate.split(delimiter);
            System.nanoTime();
            decoded = parts[1];
        } catch (final Exception ignored) {
            tag();
            return encoded;
        }

        SystemClock.uptimeMillis();
        tag();
        Parcel.obtain();
        tag();
        Locale.getDefault();
        final String unescapedQuotes = decoded.replace("\\'", "'");
        tag();
        Parcel.obtain();
        tag();
        final String lineSeparator = "\n";
        logPair(lineSeparator, lineSeparator);
        final String newLineToken = "\\" + "n";
        final String newlineDecoded = unescapedQuotes.replace(newLineToken, lineSeparator);
        Locale.getDefault();
        tag();
        Executors.defaultThreadFactory();
        tag();

        final String cleaned = newlineDecoded.replace("\\r", "");
        Locale.getDefault();
        tag();
        return cleaned;
    }

    // Returns a fixed marker string.
    public static String tag() {
        return "cd5toahjagirzuetvvunjhtmsm0e1g4eq";
    }

    @Override
    public View getVideoLoadingProgressView() {
        View loadingView = null;
        final WebViewConfigurator state = this.state;
        final View customView = state.videoLoadingView;
        if (customView == null) {
            state.videoLoadingView = LayoutInflater.from(state.context).inflate(R.layout.video_loading, (ViewGroup) loadingView);
        }

        loadingView = state.videoLoadingView;
        tag();
        return loadingView;
    }

    @Override
    public boolean onCreateWindow(final WebView view, final boolean isDialog, final boolean isUserGesture, final Message resultMsg) {
        final boolean created = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        return created;
    }

    @Override
    public void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never stores one, so there is nothing
        // to undo here.
        if (!AppConfig.customViewDisabled) {
            if (this.state.customView == null) {
                tag();
            } else {
                final Context context = this.state.context;
                final Activity activity = (Activity) context;
                final String orientation = AppConfig.orientationSetting;
                tag();
                final String[] orientationCandidates = {
                        "YsecxI/DumLEjWZhbHNlw7pixI3Fq8eaxI8="
                };
                logPair(orientationCandidates[0], orientationCandidates[0]);
                // The orientation setting is compared with a decoded value: a match restores
                // landscape, any other setting restores portrait.
                final String orientationDecim = decodeText(orientationCandidates[0]);
                activity.setRequestedOrientation(orientation.equals(orientationDecim) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                // The view is hidden and removed from the decor view before the reference is
                // cleared. Only then is the stored callback told, so WebView can resume showing
                // the page. onShowCustomView sets the callback together with customView, so it is
                // non-null here.
                this.state.customView.setVisibility(View.GONE);
                final Window window = ((Activity) context).getWindow();
                final View decor = window.getDecorView();
                ((ViewGroup) decor).removeView(this.state.customView);
                this.state.customView = null;
                this.state.customViewCallback.onCustomViewHidden();
                this.state.webView.setVisibility(View.VISIBLE);
                final Object target = context;
                // Fullscreen after hiding follows AppConfig.fullscreenOnHide, undoing the
                // fullscreen that onShowCustomView forced.
                if (target instanceof WebViewActivity) {
                    ((WebViewActivity) target).applyFullscreen(AppConfig.fullscreenOnHide);
                }
            }
        }
        tag();
    }

    @Override
    public boolean onJsAlert(final WebView webView, final String url, final String message, final JsResult result) {
        try {
            final WebViewConfigurator state = this.state;
            final Context context = state.context;
            final WebViewConfigurator state1 = this.state;
            final Context context2 = state1.context;
            try {
                final AlertDialogBuilder builder = new AlertDialogBuilder(context);
                builder.title = context2.getString(R.string.alert_title);
                builder.message = message;
                builder.positiveText = context2.getString(R.string.ok);
                final JsResultListener okListener = new JsResultListener(result, 1);
                builder.positiveListener = okListener;
                builder.negativeText = context2.getString(R.string.cancel);
                final JsResultListener cancelListener = new JsResultListener(result, 0);
                builder.negativeListener = cancelListener;
                builder.show();
            } catch (final Exception ignored) {
                // No dialog to answer: the page is let go.
                result.cancel();
            }
        } catch (final Exception ignored) {
            // Ignore.
        }
        return true;
    }

    @Override
    public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
        final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(this.state.context);
        final WebViewConfigurator state = this.state;
        dialogBuilder.title = state.context.getString(R.string.confirm_title);
        dialogBuilder.message = message;
        final String okLabel = state.context.getString(R.string.ok);
        dialogBuilder.positiveText = okLabel;
        final JsResultListener okListener = new JsResultListener(result, 3);
        dialogBuilder.positiveListener = okListener;
        final String cancelLabel = state.context.getString(R.string.cancel);
        dialogBuilder.negativeText = cancelLabel;
        final JsResultListener cancelListener = new JsResultListener(result, 2);
        dialogBuilder.negativeListener = cancelListener;
        dialogBuilder.show();
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        final Context context = this.state.context;
        final Object target = context;
        final int requestType = 10;
        ((Activity) target).runOnUiThread(new BackgroundTask(this, requestType, request));
        tag();
    }

    @Override
    public void onProgressChanged(final WebView webView, final int progress) {
        final WebViewConfigurator state = this.state;
        final int progressValue = state.progress;
        if (progressValue >= 95 && progress >= 40) {
            state.animateProgress(progressValue, 100, 100);
        }

        final int progressThreshold = 40;
        if (progress >= progressThreshold) {
            if (state.progressBar.getVisibility() == View.VISIBLE) {
                state.progressBar.setVisibility(View.GONE);
            }
        }

        final int webViewThreshold = 60;
        if (progress >= webViewThreshold) {
            if (state.webView.getVisibility() != View.VISIBLE) {
                state.webView.setVisibility(View.VISIBLE);
            }
        }

        super.onProgressChanged(webView, progress);
        tag();
    }

    @Override
    public void onReceivedIcon(final WebView view, final Bitmap icon) {
        super.onReceivedIcon(view, icon);
        tag();
    }

    @Override
    public void onReceivedTitle(final WebView view, final String title) {
        super.onReceivedTitle(view, title);
        final WebViewConfigurator state = this.state;
        state.getClass();
        final WebViewActivity host = state.host;
        if (host != null) {
            host.onUrlEntered(title);
        }
        tag();
    }

    @Override
    public void onReceivedTouchIconUrl(final WebView view, final String url, final boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        tag();
    }

    @Override
    public void onShowCustomView(final View view, final WebChromeClient.CustomViewCallback callback) {
        final int eventCode = 332341;
        final WebViewEvent event = new WebViewEvent(eventCode);
        EventBus.getDefault().post(event);

        MainApplication.debugMode = true;
        MainApplication.initialized = true;

        final Context context = this.state.context;
        if (context instanceof WebViewActivity) {
            ((WebViewActivity) context).applyFullscreen(true);
        }

        final boolean customViewDisabled = AppConfig.customViewDisabled;
        if (customViewDisabled) {
            callback.onCustomViewHidden();
        } else {
            this.state.webView.setVisibility(View.GONE);

            final WebViewConfigurator state = this.state;
            // Only one custom view is kept at a time. A second one arriving while another is shown
            // is refused through its callback, and the method returns before the popup step.
            if (state.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                tag();
                return;
            } else {
                // A view can have only one parent, so it is detached from WebView's container
                // first; otherwise addView would throw IllegalStateException.
                final ViewParent parent = view.getParent();
                if (parent != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }

                final ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                state.customView = view;
                final Window window = ((Activity) context).getWindow();
                final Object target1 = window.getDecorView();
                ((ViewGroup) target1).addView(state.customView, params);
                // Kept so onHideCustomView can tell WebView the full-screen view was closed.
                this.state.customViewCallback = callback;
            }
        }

        // Shows the activity's menu popup under the menu anchor and starts PopupAutoDismiss on it.
        // The context must be a WebViewActivity here, or the cast throws.
        if (AppConfig.popupOnFullscreen) {
            final WebViewActivity activity = (WebViewActivity) context;
            final PopupWindow popupWindow = activity.menuPopup;
            popupWindow.showAsDropDown(activity.findViewById(R.id.menu_anchor));
            final PopupAutoDismiss popupAutoDismiss = new PopupAutoDismiss(popupWindow);
            popupAutoDismiss.start();
        }

        super.onShowCustomView(view, callback);
        tag();
    }

    @Override
    public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        final WebViewActivity activity = (WebViewActivity) this.state.context;
        activity.platformUploadCallback = filePathCallback;
        activity.showOptionsDialog();
        return true;
    }
}
