/*
 * Holds the shared text-zoom percentage and sets the toolbar background to a given colour.
 */
package app.util;

import app.boot.WebViewActivity;
import app.browser.R;

public final class WebUtils {
    /** The text zoom of the web views, in percent. */
    public static int textZoom = 100;

    private WebUtils() {
    }

    /** Colours the toolbar with a pixel of the page. */
    public static void applyPixelColor(WebViewActivity activity, int pixel) {
        // The pixel is used as an ARGB colour.
        activity.findViewById(R.id.toolbar).setBackgroundColor(pixel);
    }
}
