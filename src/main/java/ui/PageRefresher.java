/*
 * Passes each X5 download to the UI thread as BackgroundTask 8, together with this listener and
 * the URL; the owner is kept as Object and cast back when used.
 */
package ui;

import com.tencent.smtt.sdk.DownloadListener;

import app.task.BackgroundTask;
import app.boot.WebViewActivity;

/** The X5 web view's downloads: BackgroundTask 8 hands each to another app or to the in-app transfer. */
public final class PageRefresher implements DownloadListener {
    public final Object owner;

    public PageRefresher(WebViewActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        ((WebViewActivity) owner).runOnUiThread(new BackgroundTask(this, 8, url));
    }
}
