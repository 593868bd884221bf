/*
 * Stand-in for the outside alert-dialog library's parameter holder (no registry here serves it):
 * what the dialog built by ui.DialogBuilder shows.
 */
package ui;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
