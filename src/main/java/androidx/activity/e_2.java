package androidx.activity;

import app.task.BackgroundTask;
import app.webview.WebViewUtils;
import attachments.AttachmentHandler;
import ui.PageRefresher;

/** A download that no other app took goes to the in-app transfer: 11 from BackgroundTask 9, 10 from 8. */
public final class e_2 implements Runnable {
    public final int mode;
    public final BackgroundTask task;

    public e_2(int mode, BackgroundTask task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        Object activity = mode == 11 ? ((AttachmentHandler) task.arg1).activity : ((PageRefresher) task.arg1).owner;
        WebViewUtils.showBanner((android.content.Context) activity, (String) task.arg2);
    }
}
