/*
 * Stand-in for the outside menu library's menu (no registry here serves it): the callback told of its changes.
 */
package menu;

public final class MenuModel {
    public MenuCallback callback;
}
