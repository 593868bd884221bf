/*
 * Handles browser UI callbacks for the X5 WebView through the shared WebViewConfigurator2 holder.
 * It caches the video loading view, attaches and removes the fullscreen custom view and its
 * callback, and reacts to page progress and titles. It also answers permission, geolocation,
 * alert, confirm and file chooser requests. Most callbacks read or change holder fields (context,
 * webView, progressBar, customView, customViewCallback, progress, host), so onHideCustomView only
 * restores the page after onShowCustomView has stored a view. Dialogs are built with
 * AlertDialogBuilder and carry listener objects that later answer the JsResult or geolocation
 * callback. File chooser callbacks hand their value callback to the host context, which is cast to
 * WebViewActivity.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.attachments.AlertDialogBuilder;
import app.boot.MainApplication;
import app.boot.Strings;
import app.boot.WebViewActivity;
import app.config.AppConfig;
import app.browser.R;
import app.task.BackgroundTask;
import app.webview.WebViewEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

import java.net.URL;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class BrowserChromeClient2 extends WebChromeClient {
    /**
     * Shared state holder, set once in the constructor; every callback below reads or changes its
     * fields.
     */
    public final WebViewConfigurator2 configurator;

    public BrowserChromeClient2(WebViewConfigurator2 holder) {
        super();

        this.configurator = holder;

        placeholder();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewConfigurator2 holder = this.configurator;

        // Inflated lazily on first call and cached in holder.fullscreenView, so later calls return
        // the same view instance.
        if (holder.fullscreenView == null) {
            LayoutInflater inflater = LayoutInflater.from(holder.context);
            // A null root means the inflated view gets no layout params from a parent.
            holder.fullscreenView = inflater.inflate(R.layout.video_loading_progress, (ViewGroup) null);
        }

        View loadingView = holder.fullscreenView;
        placeholder();
        return loadingView;
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Defers to the base class; no window creation logic is added here.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        WebViewConfigurator2 holder = this.configurator;
        placeholder();
        ignore("", "");
        // The dialog message is built as a decoded prefix, then the host of the current page URL,
        // then a decoded suffix.
        String script = Strings.decode(decodeString(""));

        try {
            AlertDialogBuilder dlg = new AlertDialogBuilder(holder.context);
            dlg.title = holder.context.getString(R.string.alert_title);
            // new URL throws on a null or malformed page URL; any exception in this block ends in
            // the empty catch, so no dialog is shown.
            StringBuilder sb = new StringBuilder(script).append(new URL(holder.webView.getUrl()).getHost());
            placeholder();
            Collections.emptySet();
            dlg.message = sb.append(Strings.decode(decodeString(""))).toString();
            placeholder();
            String positiveText = Strings.decode(decodeString(""));
            // The listener receives this client, the engine callback and the requesting origin, so
            // it can answer for that origin.
            GeolocationPromptListener promptListener = new GeolocationPromptListener(this, callback, origin);
            dlg.positiveText = positiveText;
            dlg.positiveListener = promptListener;
            placeholder();
            ignore("", "");
            String negativeText = Strings.decode(decodeString(""));
            // The negative button uses DismissListener with mode 0 and this client.
            DismissListener dismissListener = new DismissListener(0, this);
            dlg.negativeText = negativeText;
            dlg.negativeListener = dismissListener;
            dlg.show();
        } catch (Exception ex) {
        }

        placeholder();
    }

    @Override
    public final void onHideCustomView() {
        // When custom views are disabled, onShowCustomView never attaches one, so there is nothing
        // to undo.
        if (!AppConfig.customViewDisabled) {
            WebViewConfigurator2 holder = this.configurator;

            // Only acts after onShowCustomView stored a view; a repeated hide call returns here.
            if (holder.customView == null) {
                placeholder();
                return;
            }

            Context ctx = holder.context;
            Activity activity = (Activity) ctx;
            String orientation = AppConfig.orientationSetting;
            placeholder();
            ignore("", "");
            // Landscape when AppConfig.orientationSetting equals the decoded value, otherwise
            // portrait.
            activity.setRequestedOrientation(!orientation.equals(decodeString("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            holder.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) ctx).getWindow().getDecorView()).removeView(holder.customView);
            // Clearing the field lets a later onShowCustomView attach a new view instead of taking
            // its early-return branch.
            holder.customView = null;
            // customViewCallback was stored by onShowCustomView when the view was attached.
            holder.customViewCallback.onCustomViewHidden();
            holder.webView.setVisibility(View.VISIBLE);
            // Fullscreen state is set from AppConfig.fullscreenOnHide only when the context is a
            // WebViewActivity.
            if (ctx instanceof WebViewActivity) {
                ((WebViewActivity) ctx).applyFullscreen(AppConfig.fullscreenOnHide);
            }
        }

        placeholder();
    }

    @Override
    public final boolean onJsAlert(WebView webview, String url, String message, JsResult result) {
        // Returns true so the engine waits for the dialog; JsResultListener gets code 1 for the
        // positive button and 0 for the negative one. If building or showing the dialog throws,
        // the result is cancelled so the page is not left waiting.
        WebViewConfigurator2 holder = this.configurator;
        try {
            Context ctx = holder.context;
            AlertDialogBuilder dlg = new AlertDialogBuilder(ctx);
            dlg.title = ctx.getString(R.string.alert_title);
            dlg.message = message;
            String positiveText = ctx.getString(R.string.positive_button);
            JsResultListener positiveListener = new JsResultListener(result, 1);
            dlg.positiveText = positiveText;
            dlg.positiveListener = positiveListener;
            String negativeText = ctx.getString(R.string.negative_button);
            JsResultListener negativeListener = new JsResultListener(result, 0);
            dlg.negativeText = negativeText;
            dlg.negativeListener = negativeListener;
            dlg.show();
        } catch (Exception ex) {
            result.cancel();
        }

        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webview, String url, String message, JsResult result) {
        WebViewConfigurator2 holder = this.configurator;

        // Same pattern as onJsAlert, with codes 3 and 2, but without a try/catch, so exceptions
        // from dialog creation propagate to the caller.
        AlertDialogBuilder dlg = new AlertDialogBuilder(holder.context);
        Context ctx = holder.context;
        JsResultListener decisionListener;
        String text;
        dlg.title = ctx.getString(R.string.confirm_title);
        dlg.message = message;
        text = ctx.getString(R.string.positive_button);
        decisionListener = new JsResultListener(result, 3);
        dlg.positiveText = text;
        dlg.positiveListener = decisionListener;
        text = ctx.getString(R.string.negative_button);
        decisionListener = new JsResultListener(result, 2);
        dlg.negativeText = text;
        dlg.negativeListener = decisionListener;
        dlg.show();

        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        ((Activity) this.configurator.context).runOnUiThread(new BackgroundTask(this, 11, request));
        placeholder();
    }

    @Override
    public final void onProgressChanged(WebView webview, int newProgress) {
        WebViewConfigurator2 holder = this.configurator;
        // Example: holder.progress is 96 and newProgress is 50, so the bar animates from 96 to 100
        // over 100 ms.
        int currentProgress = holder.progress;

        if (currentProgress >= 95 && newProgress >= 40) {
            holder.animateProgress(currentProgress, 100, 100);
        }

        // The bar is hidden once the page passes 40 percent, even if the animation above is still
        // running.
        if (newProgress >= 40 && holder.progressBar.getVisibility() == View.VISIBLE) {
            holder.progressBar.setVisibility(View.GONE);
        }

        // At 60 percent the page is shown again, for example after onShowCustomView set it to
        // GONE.
        if (newProgress >= 60 && holder.webView.getVisibility() != View.VISIBLE) {
            holder.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(webview, newProgress);
        placeholder();
    }

    @Override
    public final void onReceivedIcon(WebView webview, Bitmap icon) {
        super.onReceivedIcon(webview, icon);
        placeholder();
    }

    @Override
    public final void onReceivedTitle(WebView webview, String title) {
        super.onReceivedTitle(webview, title);
        WebViewConfigurator2 holder = this.configurator;
        // The title is passed to the host's onUrlEntered; with no host nothing is forwarded.
        WebViewActivity host = holder.host;
        if (host != null) {
            host.onUrlEntered(title);
        }

        placeholder();
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webview, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(webview, url, precomposed);
        placeholder();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Posts an event with code 332341 and sets both MainApplication flags before any other
        // step, even when custom views are disabled.
        WebViewEvent event = new WebViewEvent(332341);
        EventBus.getDefault().post(event);
        MainApplication.debugMode = true;
        MainApplication.initialized = true;

        WebViewConfigurator2 holder = this.configurator;
        Context ctx = holder.context;
        // Fullscreen is applied before checking whether custom views are allowed.
        if (ctx instanceof WebViewActivity) {
            ((WebViewActivity) ctx).applyFullscreen(true);
        }

        boolean blocked = AppConfig.customViewDisabled;
        ctx = holder.context;
        // When disabled, the engine is told at once that the view is hidden, so playback leaves
        // fullscreen.
        if (blocked) {
            callback.onCustomViewHidden();
        } else {
            holder.webView.setVisibility(View.GONE);
            // A second view while one is attached is rejected: its callback is told it is hidden,
            // and the web view stays GONE.
            if (holder.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                placeholder();
                return;
            }

            // A View can have only one parent; adding it while it still has one would throw
            // IllegalStateException.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            holder.customView = view;
            ((ViewGroup) ((Activity) ctx).getWindow().getDecorView()).addView(holder.customView, params);
            // Kept so onHideCustomView can notify the engine when leaving fullscreen.
            holder.customViewCallback = callback;
        }

        // Casts the context to WebViewActivity, shows its menu popup under R.id.menu_anchor, and
        // starts a PopupAutoDismiss timer for it.
        if (AppConfig.popupOnFullscreen) {
            WebViewActivity activity = (WebViewActivity) ctx;
            PopupWindow popupWindow = activity.menuPopup;
            popupWindow.showAsDropDown(activity.findViewById(R.id.menu_anchor));
            PopupAutoDismiss dismissTimer = new PopupAutoDismiss(popupWindow);
            dismissTimer.start();
        }

        super.onShowCustomView(view, callback);
        placeholder();
    }

    @Override
    public final boolean onShowFileChooser(WebView webview, ValueCallback<Uri[]> uploadMsg, FileChooserParams fileChooserParams) {
        // The multi-file callback is stored in the activity, which answers it from its options
        // dialog; returning true tells the engine the app will answer.
        Context ctx = this.configurator.context;
        ((WebViewActivity) ctx).valueCallbackUris = uploadMsg;
        ((WebViewActivity) ctx).showOptionsDialog();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Single-Uri variant of the file chooser; the callback goes into a separate activity
        // field.
        Context ctx = this.configurator.context;
        ((WebViewActivity) ctx).valueCallbackUri = uploadMsg;
        ((WebViewActivity) ctx).showOptionsDialog();
        placeholder();
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it; returns the input on failure
    public static String decodeString(String src) {
        String textToMatch;
        try {
            Resources.getSystem();
            // An invalid Base64 input or a missing second part after the split lands in the catch
            // and returns src unchanged.
            byte[] data = Base64.decode(src, Base64.DEFAULT);

            Collections.emptyList();
            String text = new String(data);

            placeholder();
            ignore("", "");
            String[] parts = text.split("");
            Thread.currentThread();
            textToMatch = parts[1];
        } catch (Exception e) {
            placeholder();
            return src;
        }

        SystemClock.uptimeMillis();
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        Thread.yield();
        // Escaped single quotes become plain quotes.
        String textTransformed = textToMatch.replace("\\'", "'");

        Executors.defaultThreadFactory();
        placeholder();
        ignore("", "");
        placeholder();
        ignore("\n", "\n");

        textTransformed = textTransformed.replace("", "\n");

        Parcel.obtain();
        placeholder();
        System.nanoTime();
        placeholder();
        SystemClock.elapsedRealtime();

        textTransformed = textTransformed.replace("", "");

        SystemClock.elapsedRealtime();
        placeholder();
        return textTransformed;
    }
    /**
     * Returns an empty string; callers in this file discard the result.
     */
    public static String placeholder(){
        return "";
    }
    /**
     * Has an empty body; callers pass pairs of strings that have no effect.
     */
    public static void ignore(String param1, String param2) {
    }
}
