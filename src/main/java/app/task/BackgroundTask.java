package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import app.boot.Strings;
import app.boot.WebViewActivity;
import attachments.AttachmentHandler;
import app.web.BrowserChromeClient;
import app.web.BrowserChromeClient2;
import app.webview.InAppTransferStarter;
import app.webview.SocketFactoryWrapper;
import app.util.ToastUtil;
import compat.ActivityRestarter;
import compat.LifecycleWatcher;
import app.permissions.PermissionRequester;
import menu.MenuCallback;
import menu.MenuModel;
import result.Result;
import result.ResultConsumer;
import session.Request;
import session.RequestHandler;
import session.RequestTracker;
import ui.DialogBuilder;
import ui.DialogParams;
import ui.PageRefresher;
import dialogs.ClickHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;

import app.browser.R;

/**
 * Runnable that performs one of several small actions, selected by {@code taskType}.
 */
public final class BackgroundTask implements Runnable {
    public final Object arg1;
    public final Object arg2;
    /**
     * Selects the branch that run executes: 0 to 12 pick a specific action, and any other value
     * shows arg1 as a long toast in the context held in arg2.
     */
    public final int taskType;

    /**
     * Stores obj in arg1 and obj2 in arg2, in the order the parameters are given.
     */
    public BackgroundTask(Object obj, int i, Object obj2) {
        this.taskType = i;
        this.arg1 = obj;
        this.arg2 = obj2;
    }

    /**
     * Swaps the storage order: the first parameter goes to arg2 and the second to arg1. The int's
     * position picks the overload, so callers must match each task's expected slot layout to the
     * overload they use.
     */
    public BackgroundTask(Object obj, Object obj2, int i) {
        this.taskType = i;
        this.arg2 = obj;
        this.arg1 = obj2;
    }

    /**
     * Builds a type 6 task. It keeps the consumer in arg1 and creates a new
     * SocketFactoryWrapper(10) in arg2, which run later asks for the next result.
     */
    public BackgroundTask(ResultConsumer consumer) {
        this.taskType = 6;
        this.arg1 = consumer;
        this.arg2 = new SocketFactoryWrapper(10);
    }

    public static String emptyString(){
        return "";
    }

    /**
     * Decodes a Base64-wrapped text; returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String base64Encoded) {
        // Any failure while decoding or picking the text falls through to the catch block, which
        // returns the caller's input untouched instead of throwing.
        String arg;
        try {
            Thread.yield();
            // Flag 0 is Base64.DEFAULT, so standard padded Base64 with optional line breaks is
            // accepted; malformed input throws IllegalArgumentException and ends up in the catch
            // below.
            byte[] bytes = Base64.decode(base64Encoded, 0);
            ViewConfiguration.getPressedStateDuration();
            String rawArg = new String(bytes);
            emptyString();
            arg = rawArg.split("")[1];
        } catch (Exception e) {
            emptyString();
            return base64Encoded;
        }

        Parcel.obtain();
        emptyString();
        Looper.getMainLooper();
        emptyString();
        Collections.emptyList();
        // Turns escaped quotes back into plain ones, for example it\'s becomes it's, before the
        // text is returned.
        String text = arg.replace("\\'", "'");
        Calendar.getInstance();
        emptyString();
        noOp("", "");
        emptyString();
        noOp("\n", "\n");
        String text2 = text.replace("", "\n");
                            emptyString();
        Locale.getDefault();
        emptyString();
        System.nanoTime();
        String text3 = text2.replace("", "");
        Executors.defaultThreadFactory();
                            emptyString();

        return text3;
    }

    public static void noOp(String str, String str2) {
    }

    @Override
    public final void run() {
        // Each case casts arg1 and arg2 to the types its action needs. A task built with the wrong
        // argument types or order fails with a ClassCastException here.
        switch (this.taskType) {
            // Notifies the menu's callback of a mode change and then tries to show the overflow
            // popup. In every path it finishes by clearing pendingOpen, so this pending open runs
            // at most once.
            case 0:
                boolean shown = false;
                WebChromeClientImpl webChromeClientImpl = (WebChromeClientImpl) this.arg1;
                MenuModel menuModel = webChromeClientImpl.menu;
                if (menuModel != null) {
                    MenuCallback callback = menuModel.callback;
                    if (callback != null) {
                        callback.onModeChange(menuModel);
                    }
                }
                View menuView = (View) webChromeClientImpl.menuView;
                // A view without a window token is not attached to a window. The popup is only
                // considered while the anchor view is attached, and otherwise it is left alone.
                if (menuView != null && menuView.getWindowToken() != null) {
                    PopupHelper popup = (PopupHelper) this.arg2;
                    boolean showing = popup.isShowing();

                    // A popup that is already visible counts as shown. A hidden one is shown at
                    // offset 0,0 only when it has an anchor, and only a shown popup is recorded as
                    // overflowPopup.
                    if (showing) {
                        shown = true;
                    } else if (popup.anchor != null) {
                        popup.show(0, 0, false, false);
                        shown = true;
                    }
                    if (shown) {
                        webChromeClientImpl.overflowPopup = popup;
                    }
                }
                webChromeClientImpl.pendingOpen = null;
                return;

            // Hands arg1 to the watcher as its current activity.
            case 1:
                ((LifecycleWatcher) this.arg2).activity = this.arg1;
                return;

            case 2:
                // Detaches the watcher from the application's lifecycle callbacks, so it stops
                // receiving activity events after this task runs.
                Application application = (Application) this.arg2;
                LifecycleWatcher callbacks = (LifecycleWatcher) this.arg1;
                application.unregisterActivityLifecycleCallbacks(callbacks);
                return;
            // Invokes a method found by reflection on the target in arg2. The three-argument
            // variant is used when it was resolved, and otherwise the two-argument one, with arg1
            // and false as the leading arguments.
            case 3:
                try {
                    Method method = ActivityRestarter.stopMethodThreeArgs;
                    Object arg1 = this.arg1;
                    Object arg2 = this.arg2;
                    if (method != null) {
                        Object[] args = new Object[3];
                        args[0] = arg1;
                        args[1] = false;
                        args[2] = Strings.decode(decodeText(""));
                        method.invoke(arg2, args);

                    } else {
                        Method method2 = ActivityRestarter.stopMethodTwoArgs;
                        Object[] args2 = {arg1, false};
                        method2.invoke(arg2, args2);
                    }
                } catch (RuntimeException e) {
                    // Only an exception whose class is exactly RuntimeException, not a subclass,
                    // with a message starting with the decoded prefix, is rethrown. Other runtime
                    // exceptions are dropped, and any other Throwable is logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null) {
                        String message = e.getMessage();
                        if (message.startsWith(Strings.decode(decodeText("")))) {
                            throw e;
                        }
                    }
                } catch (Throwable th) {
                    String tag = Strings.decode(decodeText(""));
                    Log.e(tag, Strings.decode(decodeText("")), th);
                }
                return;

            // Looks up the queue stored under the decoded key in the wrapper's map and delivers it
            // to the target. A null target is rejected with IllegalArgumentException before any
            // lookup.
            case 4:
                SocketFactoryWrapper wrapper = (SocketFactoryWrapper) this.arg1;
                androidx.fragment.app.DeliveryTarget fragment = (androidx.fragment.app.DeliveryTarget) this.arg2;
                if (fragment != null) {
                    String key = Strings.decode(decodeText(""));
                    LinkedList linkedList = (LinkedList) ((HashMap) wrapper.queues).get(key);
                    if (linkedList == null) {
                        // On a miss the map is read again while holding the lock of the interned
                        // key string. Code that fills the map under the same lock is then seen
                        // once it has finished.
                        synchronized (key.intern()) {
                            linkedList = (LinkedList) ((HashMap) wrapper.queues).get(key);
                        }
                    }
                    // When no queue exists for the key even after the second read, nothing is
                    // delivered and the task ends quietly.
                    if (linkedList != null) {
                        SocketFactoryWrapper.deliver(linkedList, fragment);
                    }
                } else {
                    wrapper.getClass();
                    throw new IllegalArgumentException(Strings.decode(decodeText("")));
                }
                return;

            // Releases the request through the tracker parent's handler, then drops the request's
            // id from the tracker's pending collection, in that order.
            case 5:
                RequestTracker webViewIdentifier = (RequestTracker) this.arg1;
                RequestHandler webViewRemover = (RequestHandler) webViewIdentifier.parent.handler;
                Request webViewListener = (Request) this.arg2;
                webViewRemover.release(webViewListener);
                webViewIdentifier.pending.remove(Integer.valueOf(webViewListener.id));
                return;

            // Pulls the next result from the wrapper created in the constructor. A null result is
            // treated as an illegal state and throws before the consumer is called, so accept
            // never receives null.
            case 6:
                Result nextResult = ((SocketFactoryWrapper) this.arg2).next();

                if (nextResult == null) {
                    throw new IllegalStateException(Strings.decode(decodeText("")));
                }
                ((ResultConsumer) this.arg1).accept(nextResult);
                return;

            // Asks the activity to load the URL held in arg2.
            case 7:
                ((WebViewActivity) this.arg1).loadUrl((String) this.arg2);
                return;

            // Tries to open the URL as a deep link first. When openDeepLink returns false, a
            // follow-up InAppTransferStarter of type 10 holding this task is posted to the
            // activity's main-thread handler.
            case 8:
                PageRefresher webViewRefresher = (PageRefresher) this.arg1;
                WebViewActivity webFragment = (WebViewActivity) webViewRefresher.owner;
                if (!webFragment.openDeepLink(webFragment.activity, (String) this.arg2)) {
                    webFragment.mainHandler.post(new InAppTransferStarter(10, this));
                }
                return;

            // Same flow as case 8 but reached through an attachment handler's activity, and the
            // fallback posts an InAppTransferStarter of type 11.
            case 9:
                AttachmentHandler handler = (AttachmentHandler) this.arg1;
                WebViewActivity handlerActivity = handler.activity;
                if (!handlerActivity.openDeepLink(handlerActivity.activity, (String) this.arg2)) {
                    handler.activity.mainHandler.post(new InAppTransferStarter(11, this));
                }
                return;

            // Maps each web resource the page asked for to Android permission names. Within one
            // resource the first two checks are exclusive, while the third and fourth checks can
            // add another name. The LinkedHashSet keeps first-seen order and drops duplicates.
            case 10:
                BrowserChromeClient browserChromeClient = (BrowserChromeClient) this.arg1;
                PermissionRequest permissionRequest = (PermissionRequest) this.arg2;
                String[] resources = permissionRequest.getResources();
                int mode = BrowserChromeClient.MODE_NONE;
                browserChromeClient.getClass();
                Set<String> permissions = new LinkedHashSet<>();
                // For example, two resources that both match the first check add one permission,
                // not two, because the set ignores the repeat.
                for (String str : resources) {
                    if (str.contains(Strings.decode(decodeText("")))) {
                        permissions.add(Strings.decode(decodeText("")));
                    } else {
                        if (str.contains(Strings.decode(decodeText("")))) {
                            permissions.add(Strings.decode(decodeText("")));
                        }
                    }
                    if (!str.contains(Strings.decode(decodeText("")))) {
                        if (!str.contains(Strings.decode(decodeText("")))) {
                            continue;
                        }
                    }
                    permissions.add(Strings.decode(decodeText("")));
                }
                boolean permissionHeld = true;
                // Empty names are removed, so a request whose resources map to nothing is granted
                // without any permission check.
                permissions.remove("");
                if (!permissions.isEmpty()) {
                    Context context = browserChromeClient.state.context;
                    String[] permissionName = permissions.toArray(new String[0]);
                    // With a null context no check runs and the web request is granted. A non-null
                    // context must be an Activity, because it is cast to one to request
                    // permissions.
                    if (context != null) {
                        boolean granted = true;
                        // Runtime permissions exist only from Android M. On older versions granted
                        // stays true and the web request is granted outright.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            for (String str3 : permissionName) {
                                // The first missing permission triggers one system request for the
                                // whole array and stops the loop. The current web request is then
                                // denied and a toast is shown, so the page has to ask again once
                                // the user answers.
                                if (PermissionRequester.checkPermission(context, str3) != PackageManager.PERMISSION_GRANTED) {
                                    PermissionRequester.requestPermissions((Activity) context, permissionName);
                                    granted = false;
                                    break;
                                }
                            }
                        }
                        if (!granted) {
                            permissionHeld = false;
                            Context context2 = browserChromeClient.state.context;
                            ToastUtil.show(context2, Strings.decode(decodeText("")));
                        }
                    }
                }
                // Grants every resource the page requested, not just the mapped ones, whenever
                // permissionHeld stayed true.
                if (permissionHeld) {
                    permissionRequest.grant(permissionRequest.getResources());
                } else {
                    permissionRequest.deny();
                }

                return;

            // Same resource mapping and grant or deny logic as case 10, applied to the other web
            // engine's permission request type. Here the context is read from the client's
            // configurator.
            case 11:
                BrowserChromeClient2 browserChromeClient2 = (BrowserChromeClient2) this.arg1;
                com.tencent.smtt.export.external.interfaces.PermissionRequest permissionRequest2 = (com.tencent.smtt.export.external.interfaces.PermissionRequest) this.arg2;
                String[] resources2 = permissionRequest2.getResources();
                browserChromeClient2.getClass();
                Set<String> permissions2 = new LinkedHashSet<>();
                for (String str4 : resources2) {
                    if (str4.contains(Strings.decode(decodeText("")))) {
                        permissions2.add(Strings.decode(decodeText("")));
                    } else {
                        if (str4.contains(Strings.decode(decodeText("")))) {
                            permissions2.add(Strings.decode(decodeText("")));
                        }
                    }
                    if (!str4.contains(Strings.decode(decodeText("")))) {
                        if (!str4.contains(Strings.decode(decodeText("")))) {
                            continue;
                        }
                    }
                    permissions2.add(Strings.decode(decodeText("")));
                }
                boolean permissionHeld2 = true;
                permissions2.remove("");
                if (!permissions2.isEmpty()) {
                    Context context3 = browserChromeClient2.configurator.context;
                    String[] permissionName2 = permissions2.toArray(new String[0]);
                    if (context3 != null) {
                        boolean granted2 = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            for (String str5 : permissionName2) {
                                if (PermissionRequester.checkPermission(context3, str5) != PackageManager.PERMISSION_GRANTED) {
                                    PermissionRequester.requestPermissions((Activity) context3, permissionName2);
                                    granted2 = false;
                                    break;
                                }
                            }
                        }
                        if (!granted2) {
                            permissionHeld2 = false;
                            Context context4 = browserChromeClient2.configurator.context;
                            ToastUtil.show(context4, Strings.decode(decodeText("")));
                        }
                    }
                }

                if (permissionHeld2) {
                    permissionRequest2.grant(permissionRequest2.getResources());
                } else {
                    permissionRequest2.deny();
                }
                return;

            case 12:
                Context context5 = (Context) this.arg2;
                File outputFile = (File) this.arg1;
                Uri contentToPath = Uri.fromFile(outputFile);
                String action = Strings.decode(decodeText(""));
                context5.sendBroadcast(new Intent(action, contentToPath));
                DialogBuilder alertDialogBuilder = new DialogBuilder(context5);
                DialogParams dialogParams = (DialogParams) alertDialogBuilder.params;
                dialogParams.title = dialogParams.context.getText(R.string.saved_title);
                DialogParams dialogParams2 = (DialogParams) alertDialogBuilder.params;
                dialogParams2.message = String.format(context5.getString(R.string.saved_message), outputFile);
                // Both buttons get a ClickHandler tied to this task: mode 1 for the positive
                // button and mode 0 for the builder's other listener.
                ClickHandler onClickListener = new ClickHandler(this, 1);
                DialogParams dialogParams3 = (DialogParams) alertDialogBuilder.params;
                dialogParams3.positiveText = dialogParams3.context.getText(R.string.saved_positive);
                ((DialogParams) alertDialogBuilder.params).positiveListener = onClickListener;
                alertDialogBuilder.setListener(new ClickHandler(this, 0));
                Dialog alertDialog = alertDialogBuilder.create();
                // A non-cancelable dialog ignores the back key and outside touches, so it closes
                // only through the listeners set above.
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;

            // Fallback for any unlisted taskType: arg1 must be the String message and arg2 the
            // Context.
            default:
                Toast.makeText((Context) this.arg2, (String) this.arg1, Toast.LENGTH_LONG).show();
        }
    }

}
