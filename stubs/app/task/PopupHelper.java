/*
 * Stand-in for the outside menu library's popup helper (no registry here serves it): shows its
 * content in a popup window below the anchor.
 */
package app.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public final class PopupHelper {
    public final PopupWindow window;
    public View anchor;

    public PopupHelper(View content) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    /** Shows the popup below the anchor, moved by the offset when asked; this popup has no title to show. */
    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
        if (useOffsets) {
            window.showAsDropDown(anchor, x, y);
        } else {
            window.showAsDropDown(anchor);
        }
    }
}
