/*
 * Stand-in for the outside alert-dialog library's builder (no registry here serves it):
 * builds an android.app.AlertDialog from its DialogParams.
 */
package ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class DialogBuilder {
    public final DialogParams params;
    private DialogInterface.OnClickListener listener;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    /** The listener of the dialog's closing button. */
    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener);
        if (listener != null) {
            builder.setNegativeButton(android.R.string.cancel, listener);
        }
        return builder.create();
    }
}
