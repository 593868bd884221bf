/*
 * The X5 SDK's WebView with only the context constructor; WebViewActivity tests for this type to
 * tell the engines apart.
 */
package app.boot.web;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/** The X5 engine's view. */
public class TbsWebView extends WebView {
    public TbsWebView(Context context) {
        super(context);
    }
}
