/*
 * Posts itself to the main thread's queue, so the popup closes 3000 ms after start is called.
 */
package app.web;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Closes a popup a while after it was shown. */
public final class PopupAutoDismiss implements Runnable {
    public static final long DELAY_MS = 3000;

    public final PopupWindow popup;

    public PopupAutoDismiss(PopupWindow popup) {
        this.popup = popup;
    }

    public void start() {
        // Each call makes a new main-looper Handler, so calling start twice schedules two
        // dismissals.
        new Handler(Looper.getMainLooper()).postDelayed(this, DELAY_MS);
    }

    @Override
    public void run() {
        popup.dismiss();
    }
}
