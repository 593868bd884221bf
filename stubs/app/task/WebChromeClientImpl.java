/*
 * Stand-in for the outside menu presenter (no registry here serves it): its menu, menu view,
 * shown overflow popup and the open that waits to run.
 */
package app.task;

import menu.MenuModel;

public final class WebChromeClientImpl {
    public MenuModel menu;
    public Object menuView;
    public PopupHelper overflowPopup;
    public Object pendingOpen;
}
