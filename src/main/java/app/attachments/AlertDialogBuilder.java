/*
 * Gathers a dialog's title, message and two buttons in public fields and shows a system
 * AlertDialog built from them, so callers fill the fields first and call show last.
 */
package app.attachments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A page dialog with two buttons; it closes only through them, so each page call gets its answer. */
public final class AlertDialogBuilder {
    public final Context context;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * The fields are read at this call, so later changes do not reach the dialog;
     * setCancelable(false) blocks the back key and outside taps.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .show();
    }
}
