/*
 * Lets one listener class close a page's JavaScript dialog for either engine, holding the result
 * as Object because the two JsResult types share no parent.
 */
package app.web;

import android.content.DialogInterface;

/** Answers a page's alert or confirm (a system or an X5 JsResult): modes 1 and 3 confirm, 0 and 2 cancel. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int mode;

    public JsResultListener(Object result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The pressed button does not matter; the mode alone decides, so mode 3 confirms and mode
        // 2 cancels.
        boolean confirm = mode == 1 || mode == 3;
        if (result instanceof android.webkit.JsResult) {
            android.webkit.JsResult jsResult = (android.webkit.JsResult) result;
            if (confirm) {
                jsResult.confirm();
            } else {
                jsResult.cancel();
            }
        } else {
            // Anything that is not a system JsResult is taken to be the X5 one, and any other type
            // throws ClassCastException.
            com.tencent.smtt.export.external.interfaces.JsResult jsResult =
                    (com.tencent.smtt.export.external.interfaces.JsResult) result;
            if (confirm) {
                jsResult.confirm();
            } else {
                jsResult.cancel();
            }
        }
    }
}
