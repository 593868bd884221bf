/*
 * The platform WebView with only the context constructor, used as the system engine's view.
 */
package app.boot.web;

import android.content.Context;
import android.webkit.WebView;

/** The system engine's view. */
public class PlatformWebView extends WebView {
    public PlatformWebView(Context context) {
        super(context);
    }
}
