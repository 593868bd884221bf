/*
 * Forwards a menu tap to LinkMenuListener.choose with the X5 hit result's extra, the image
 * address, so both engines share one action path.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** The long-press image menu of the X5 engine; it does what the system engine's menu does. */
public final class ImageMenuListener implements DialogInterface.OnClickListener {
    public final WebLongClickHandler handler;
    public final WebView.HitTestResult result;

    public ImageMenuListener(WebLongClickHandler handler, WebView.HitTestResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped item's position, matched against SAVE, COPY and OPEN.
        LinkMenuListener.choose(handler.activity, result.getExtra(), which, dialog);
    }
}
