/*
 * Stand-in for the toolbar wrapper of the outside toolbar library (no registry here serves it):
 * the toolbar, its title, the window callback and whether the menu is prepared.
 */
package app.task;

import android.view.View;
import android.view.Window;

public final class ActionBarWrapper {
    public final View toolbar;
    public CharSequence title;
    public Window.Callback windowCallback;
    public boolean menuPrepared;

    public ActionBarWrapper(View toolbar, CharSequence title) {
        this.toolbar = toolbar;
        this.title = title;
    }
}
