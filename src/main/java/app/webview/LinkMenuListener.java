/*
 * Both engines' image menus end in choose, which closes the dialog and runs the tapped option for
 * the image address. Saving downloads on a new thread and then hands the file and activity to
 * BackgroundTask 12 on the UI thread; copying and opening run at once.
 */
package app.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.URLUtil;
import android.webkit.WebView;

import app.boot.WebViewActivity;
import app.browser.R;
import app.task.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** The long-press image menu of the system engine: save the image, copy its address, open it, cancel. */
public final class LinkMenuListener implements DialogInterface.OnClickListener {
    public static final int SAVE = 0;
    public static final int COPY = 1;
    public static final int OPEN = 2;

    public final WebLongClickMenu menu;
    public final WebView.HitTestResult result;

    public LinkMenuListener(WebLongClickMenu menu, WebView.HitTestResult result) {
        this.menu = menu;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        choose(menu.activity, result.getExtra(), which, dialog);
    }

    /** Carries out the option of the image menu for the image's address; both engines' menus come here. */
    static void choose(Activity activity, String url, int which, DialogInterface dialog) {
        // The dialog is dismissed first, so the menu closes for every option, including a tap that
        // matches none of the three.
        dialog.dismiss();
        if (which == SAVE) {
            // Network reads may not run on the main thread, so the save gets its own thread.
            new Thread(() -> save(activity, url)).start();
        } else if (which == COPY) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The URL serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        } else if (which == OPEN) {
            WebViewActivity.openInBrowser(activity, url);
        }
    }

    /** Downloads the image into the pictures folder; BackgroundTask 12 then tells the user. */
    private static void save(Activity activity, String url) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The name is guessed from the URL alone, with no content disposition or MIME type, and a
        // file of the same name is overwritten.
        File file = new File(folder, URLUtil.guessFileName(url, null, null));
        folder.mkdirs();
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A malformed URL is an IOException too, so it also ends here, and no task is posted.
            WebViewUtils.showToast(activity, activity.getString(R.string.save_failed));
            return;
        }
        // The task gets the file as arg1 and the activity as arg2, which is how ClickHandler reads
        // them.
        activity.runOnUiThread(new BackgroundTask(file, 12, activity));
    }
}
