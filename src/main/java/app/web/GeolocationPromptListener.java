/*
 * Held by a dialog's button, so a click answers the X5 geolocation request for its origin.
 */
package app.web;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** The geolocation prompt's allow button: the origin gets the location, not remembered. */
public final class GeolocationPromptListener implements DialogInterface.OnClickListener {
    public final BrowserChromeClient2 client;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public GeolocationPromptListener(BrowserChromeClient2 client, GeolocationPermissionsCallback callback, String origin) {
        this.client = client;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The arguments are the origin, allow true and retain false, so the grant is not stored
        // for later requests.
        callback.invoke(origin, true, false);
    }
}
