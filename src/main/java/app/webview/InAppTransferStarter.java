/*
 * Finds the activity behind the download handler held in the task's arg1, then shows a banner
 * there with arg2, the download's URL.
 */
package app.webview;

import app.task.BackgroundTask;
import attachments.AttachmentHandler;
import ui.PageRefresher;

/** A download that no other app took goes to the in-app transfer: 11 from BackgroundTask 9, 10 from 8. */
public final class InAppTransferStarter implements Runnable {
    public final int mode;
    public final BackgroundTask task;

    public InAppTransferStarter(int mode, BackgroundTask task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        // Mode 11 reads AttachmentHandler.activity and every other mode reads PageRefresher.owner,
        // so a wrong pairing throws ClassCastException.
        Object activity = mode == 11 ? ((AttachmentHandler) task.arg1).activity : ((PageRefresher) task.arg1).owner;
        WebViewUtils.showBanner((android.content.Context) activity, (String) task.arg2);
    }
}
