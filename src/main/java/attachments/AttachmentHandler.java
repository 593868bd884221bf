/*
 * Passes each system web view download to the UI thread as BackgroundTask 9, together with this
 * handler and the URL.
 */
package attachments;

import android.webkit.DownloadListener;

import app.boot.WebViewActivity;
import app.task.BackgroundTask;

/** The system web view's downloads: BackgroundTask 9 hands each to another app or to the in-app transfer. */
public final class AttachmentHandler implements DownloadListener {
    public final WebViewActivity activity;

    public AttachmentHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Only the URL goes on; the user agent, disposition, MIME type and length are dropped.
        activity.runOnUiThread(new BackgroundTask(this, 9, url));
    }
}
