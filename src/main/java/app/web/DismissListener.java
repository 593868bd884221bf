/*
 * A dialog button listener that only dismisses; the mode, the client and which button was pressed
 * do not change what it does.
 */
package app.web;

import android.content.DialogInterface;

/** Closes the dialog of the chrome client that made it. */
public final class DismissListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BrowserChromeClient2 client;

    public DismissListener(int mode, BrowserChromeClient2 client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
