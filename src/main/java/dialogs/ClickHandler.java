/*
 * Closes the dialog on any tap; mode 1 also opens the saved file's file: URI in the in-app
 * browser.
 */
package dialogs;

import android.content.DialogInterface;
import android.net.Uri;

import app.boot.WebViewActivity;
import app.task.BackgroundTask;

import java.io.File;

/** The saved-file dialog of BackgroundTask 12: its open button (1) shows the file in the app, 0 closes the dialog. */
public final class ClickHandler implements DialogInterface.OnClickListener {
    public final BackgroundTask task;
    public final int mode;

    public ClickHandler(BackgroundTask task, int mode) {
        this.task = task;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (mode == 1) {
            // arg1 is the File and arg2 the Activity, as LinkMenuListener.save builds the task.
            WebViewActivity.openInBrowser((android.app.Activity) task.arg2, Uri.fromFile((File) task.arg1).toString());
        }
    }
}
