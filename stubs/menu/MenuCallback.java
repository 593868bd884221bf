/*
 * Stand-in for the outside menu library's callback (no registry here serves it).
 */
package menu;

public interface MenuCallback {
    void onModeChange(MenuModel menu);
}
