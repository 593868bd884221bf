/*
 * Exercises helper classes from several packages through their listeners and through
 * BackgroundTask. Its constructor takes a target, a task number and an argument, and run performs
 * the numbered action on them. Each test builds plain objects, sets their fields directly and
 * records calls into the heard list. That list and the activity are fresh for every test, because
 * JUnit makes a new instance each time.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DeliveryTarget;

import app.webview.SocketFactoryWrapper;

import compat.ActivityRestarter;
import compat.LifecycleWatcher;

import drawer.DrawerToggle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import menu.MenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import result.Result;
import result.ResultConsumer;

import session.Request;
import session.RequestHandler;
import session.RequestTracker;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest {
    /**
     * Built per test instance, so each test gets its own activity through the full setup cycle.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Object> heard = new ArrayList<>();

    @Test
    public void drawerToggleOpensAndClosesTheDrawer() {
        View drawer = new View(activity);
        // Each click flips the view: the first hides it, the second shows it again.
        ActionClickListener listener = new ActionClickListener(drawer, new DrawerToggle(drawer), 0);
        listener.onClick(drawer);
        assertEquals(View.GONE, drawer.getVisibility());
        listener.onClick(drawer);
        assertEquals(View.VISIBLE, drawer.getVisibility());
    }

    @Test
    public void toolbarTitleClickReachesThePreparedWindowCallback() {
        ActionBarWrapper bar = new ActionBarWrapper(new View(activity), "Title");
        ActionClickListener listener = new ActionClickListener(bar);
        // A click with no window callback set must do nothing and throw nothing.
        listener.onClick(bar.toolbar);
        bar.windowCallback = (Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> heard.add(args[0] + " " + ((MenuItem) args[1]).getTitle()));
        listener.onClick(bar.toolbar);
        // Even with a callback set, nothing is heard until menuPrepared is true.
        assertTrue(heard.isEmpty());
        bar.menuPrepared = true;
        listener.onClick(bar.toolbar);
        assertEquals(List.of("0 Title"), heard);
    }

    @Test
    public void searchViewFocusIsForwardedToItsListener() {
        SearchView search = new SearchView(activity);
        TitleFocusListener listener = new TitleFocusListener(search, 0);
        // No query focus listener is set yet, so the first call must pass quietly. Once one is
        // set, it receives the same view and focus flag.
        listener.onFocusChange(search, true);
        search.mOnQueryTextFocusChangeListener = (view, focused) -> heard.add(view == search && focused);
        listener.onFocusChange(search, true);
        assertEquals(List.of(true), heard);
    }

    private WebChromeClientImpl presenter(View menuView) {
        WebChromeClientImpl presenter = new WebChromeClientImpl();
        presenter.menu = new MenuModel();
        presenter.menu.callback = heard::add;
        presenter.menuView = menuView;
        // A non-null pendingOpen stands for an open that is waiting; task 0 clears it whether or
        // not the popup is shown.
        presenter.pendingOpen = "open";
        return presenter;
    }

    @Test
    public void task0ShowsTheOverflowPopupOnlyWhenTheMenuIsAttached() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        PopupHelper popup = new PopupHelper(new TextView(activity));
        popup.anchor = anchor;
        WebChromeClientImpl detached = presenter(new View(activity));
        // This menu view is in no window, so the popup stays hidden and none is stored. The menu
        // is still handed to its callback.
        new BackgroundTask(detached, 0, popup).run();
        assertTrue(!popup.isShowing() && detached.overflowPopup == null && detached.pendingOpen == null);

        WebChromeClientImpl attached = presenter(anchor);
        new BackgroundTask(attached, 0, popup).run();
        assertTrue(popup.isShowing());
        assertSame(popup, attached.overflowPopup);
        assertNull(attached.pendingOpen);
        // A third presenter run on the same popup stores that same popup, and each run reports its
        // menu in order, so heard lists all three menus.
        WebChromeClientImpl again = presenter(anchor);
        new BackgroundTask(again, 0, popup).run();
        assertSame(popup, again.overflowPopup);
        assertEquals(List.of(detached.menu, attached.menu, again.menu), heard);
    }

    @Test
    public void tasks1And2RecordTheActivityAndUnregisterTheWatcher() {
        Application application = RuntimeEnvironment.getApplication();
        LifecycleWatcher watcher = new LifecycleWatcher();
        application.registerActivityLifecycleCallbacks(watcher);
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // Task 1 stores the activity in the watcher, and task 2 unregisters the watcher from the
        // application. Destroying the other activity afterwards therefore leaves the recorded
        // activity in place.
        new BackgroundTask(other.get(), 1, watcher).run();
        assertSame(other.get(), watcher.activity);
        new BackgroundTask(watcher, 2, application).run();
        other.destroy();
        assertSame(other.get(), watcher.activity);
    }

    public static final class Stoppable {
        public final List<String> calls = new ArrayList<>();

        public void stop(Object token, boolean finishing, String reason) {
            calls.add(token + " " + finishing + " " + reason);
        }

        public void stop(Object token, boolean finishing) {
            // A null token throws, so the test can see how task 3 handles a failing call.
            if (token == null) {
                throw new IllegalStateException("no token");
            }
            calls.add(token + " " + finishing);
        }
    }

    @Test
    public void task3CallsTheStopMethodInEitherFormAndLogsWhatItThrows() throws Exception {
        Stoppable target = new Stoppable();
        // Task 3 uses the three-argument method when it is set, passing false and an empty reason,
        // which is why "token false " ends in a space. With it null, task 3 falls back to the
        // two-argument form.
        ActivityRestarter.stopMethodThreeArgs = Stoppable.class.getMethod("stop", Object.class, boolean.class, String.class);
        new BackgroundTask("token", 3, target).run();
        ActivityRestarter.stopMethodThreeArgs = null;
        ActivityRestarter.stopMethodTwoArgs = Stoppable.class.getMethod("stop", Object.class, boolean.class);
        new BackgroundTask("token", 3, target).run();
        assertEquals(List.of("token false ", "token false"), target.calls);

        new BackgroundTask(null, 3, target).run();
        // A throw from the invoked method is not rethrown. It is logged wrapped in an
        // InvocationTargetException, with the original exception as the cause.
        Throwable logged = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).throwable;
        assertTrue(logged instanceof InvocationTargetException && logged.getCause() instanceof IllegalStateException);
    }

    @Test
    public void task4DeliversTheQueueAndRefusesNoTarget() {
        SocketFactoryWrapper wrapper = new SocketFactoryWrapper(0);
        // The queue stored in the wrapper is delivered to the target in order, and a null target
        // is refused with IllegalArgumentException.
        wrapper.queues.put("", new LinkedList<>(List.of("a", "b")));
        DeliveryTarget target = new DeliveryTarget();
        new BackgroundTask(wrapper, 4, target).run();
        assertEquals(List.of("a", "b"), target.received);
        assertThrows(IllegalArgumentException.class, () -> new BackgroundTask(wrapper, 4, null).run());
    }

    @Test
    public void task5ReleasesTheRequestAndDropsItsId() {
        Request request = new Request(7);
        RequestHandler handler = new RequestHandler();
        handler.held.add(request);
        // The outer tracker holds the pending id, and the inner tracker holds the handler. Task 5
        // removes the request from the handler and the id 7 from the pending list.
        RequestTracker tracker = new RequestTracker(new RequestTracker(null, handler), null);
        tracker.pending.add(7);
        new BackgroundTask(tracker, 5, request).run();
        assertTrue(handler.held.isEmpty() && tracker.pending.isEmpty());
    }

    @Test
    public void task6HandsOnTheNextResultOrThrowsWhenThereIsNone() {
        ResultConsumer consumer = heard::add;
        // The one-argument constructor hands a Result to the consumer. Task 6 on a fresh wrapper
        // with nothing queued throws instead.
        new BackgroundTask(consumer).run();
        assertTrue(heard.get(0) instanceof Result);
        assertThrows(IllegalStateException.class, () -> new BackgroundTask(consumer, 6, new SocketFactoryWrapper(0)).run());
    }
}
