/*
 * Stand-in for the outside drawer toggle (no registry here serves it): opens a closed drawer view
 * and closes an open one.
 */
package drawer;

import android.view.View;

public final class DrawerToggle {
    public final View drawer;

    public DrawerToggle(View drawer) {
        this.drawer = drawer;
    }

    public void toggle() {
        drawer.setVisibility(drawer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
