/*
 * One listener class serves every toolbar button: the mode given at construction picks the action,
 * and each click runs it on whichever engine view the activity has made active.
 */
package app.attachments;

import android.view.View;

import app.boot.WebViewActivity;
import app.boot.web.TbsWebView;
import app.config.AppConfig;

/** One toolbar button, picked by mode, acting on the active web view. */
public final class ToolbarClickListener implements View.OnClickListener {
    public static final int REFRESH = 0;
    public static final int HOME = 1;
    public static final int STOP = 2;
    public static final int BACK = 3;
    public static final int FORWARD = 4;

    public final WebViewActivity activity;
    public final int mode;

    public ToolbarClickListener(WebViewActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        // Home goes through the activity's loadUrl, which picks the engine itself, so it is
        // handled before the engine test.
        if (mode == HOME) {
            activity.loadUrl(AppConfig.homeUrl);
        } else if (activity.activeView instanceof TbsWebView) {
            // The X5 and system views share no common type here, so each branch holds its own
            // typed reference.
            com.tencent.smtt.sdk.WebView webView = activity.x5WebView;
            switch (mode) {
                case STOP: webView.stopLoading(); break;
                case BACK: webView.goBack(); break;
                case FORWARD: webView.goForward(); break;
                // REFRESH, and any mode outside 0 to 4, reloads.
                default: webView.reload(); break;
            }
        } else {
            android.webkit.WebView webView = activity.systemWebView;
            switch (mode) {
                case STOP: webView.stopLoading(); break;
                case BACK: webView.goBack(); break;
                case FORWARD: webView.goForward(); break;
                default: webView.reload(); break;
            }
        }
    }
}
