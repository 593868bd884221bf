/*
 * Handles clicks for several unrelated controls, picking the action from an integer mode fixed at
 * construction: mode 0 toggles a drawer, mode 1 forwards a menu selection from an action bar
 * wrapper, mode 2 creates and starts a transfer task and swaps a web view activity's start and
 * cancel buttons, and any other mode copies an edit text to the clipboard and shows a toast. The
 * owner and target fields are stored as plain objects and cast in onClick, so each mode depends on
 * the constructor having stored the matching types. Text handed to platform calls goes first
 * through decodeText and then through Strings.decode.
 */
package app.task;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.boot.Strings;
import app.boot.WebViewActivity;

import app.attachments.TransferProgressListener;

import drawer.DrawerToggle;

import menu.SimpleMenuItem;

import transfer.TransferFactory;
import transfer.TransferRegistry;
import transfer.TransferTask;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Holds a DrawerToggle for mode 0, the SimpleMenuItem built by the wrapper constructor for
     * mode 1, a String hash for mode 2, and an Activity for the default branch.
     */
    public final Object owner;
    public final Object target;
    /**
     * Chooses the branch in onClick and never changes after construction.
     */
    public final int mode;

    /**
     * Clipboard constructor: mode 3 has no case of its own and reaches the default branch, which
     * uses the activity for the system service and the toast, and the edit text as the source of
     * the copied text.
     */
    public ActionClickListener(Activity owner, EditText target) {
        this.mode = 3;
        this.owner = owner;
        this.target = target;
        marker();
    }

    /**
     * General constructor with no type checks, so a caller whose owner and target do not match the
     * mode gets a ClassCastException on the first click; for mode 2 the owner must be a String and
     * the target a WebViewActivity.
     */
    public ActionClickListener(KeyEvent.Callback target, Object owner, int mode) {
        this.mode = mode;
        this.target = target;
        this.owner = owner;
        marker();
    }

    public ActionClickListener(ActionBarWrapper target) {
        this.mode = 1;
        this.target = target;
        // The menu item is built once, from the toolbar's context and the wrapper's title, and the
        // same instance is passed on every click.
        SimpleMenuItem menu = new SimpleMenuItem(target.toolbar.getContext(), target.title);
        this.owner = menu;
        marker();
    }

    @Override
    public final void onClick(View view) {
        // Any mode without its own case, not only 3, falls to the clipboard copy in the default
        // branch.
        switch (this.mode) {
            case 0: {
                DrawerToggle drawerToggle = (DrawerToggle) this.owner;
                drawerToggle.toggle();
                marker();
                return;
            }
            case 1: {
                ActionBarWrapper actionView = (ActionBarWrapper) this.target;
                SimpleMenuItem menu = (SimpleMenuItem) this.owner;
                Window.Callback callback = actionView.windowCallback;
                // The selection is forwarded only when a callback is set and the menu has been
                // prepared; otherwise the click does nothing.
                if (callback != null && actionView.menuPrepared) {
                    callback.onMenuItemSelected(0, menu);
                }
                marker();
                return;
            }
            case 2: {
                Object shared = TransferRegistry.shared;
                TransferRegistry registry = TransferFactory.registry;
                String hash = (String) this.owner;
                // A new task keyed by the hash in owner is created on every click, so repeated
                // clicks never reuse an earlier task object.
                TransferTask task = new TransferTask(hash);
                marker();
                trace("ZWXEg8eWw7rEgVp1NmZpTVNOWThlY3hJTXZjMlJqWVhKa0wxQnBZM1IxY21Welk4ZWN4SVBGcThlVXhJOD3HlsO6xIHHlGTEgw==",
                        "ZWXEg8eWw7rEgVp1NmZpTVNOWThlY3hJTXZjMlJqWVhKa0wxQnBZM1IxY21Welk4ZWN4SVBGcThlVXhJOD3HlsO6xIHHlGTEgw==");
                task.path = Strings.decode(decodeText("ZWXEg8eWw7rEgVp1NmZpTVNOWThlY3hJTXZjMlJqWVhKa0wxQnBZM1IxY21Welk4ZWN4SVBGcThlVXhJOD3HlsO6xIHHlGTEgw=="));
                task.forceReload = true;
                task.tag = null;
                task.progressInterval = 300;
                task.handler.config.interval = 400;
                // The progress listener receives this click listener, so its callbacks can reach
                // the same owner and target.
                task.listener = new TransferProgressListener(this);
                // A task that already reports started is rejected with IllegalStateException
                // before start is reached, so start runs at most once for each task object.
                if (task.started) {
                    marker();
                    trace("x5rHlMSFx5bDusSBWk1PNnhJOWp4NXpFZzBsbUlIbHZkU0J6ZEdGeWRDQjBhR1VnZEdGemF5QnRZVzUxWVd4c2VTd2dhWFFnYldWaGJuTWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0J6YnlCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnWW1WbWIzSmxJSGx2ZFNCemRHRnlkQ2dwSUhSb2FYTWdiV1YwYUc5a0xpQkdiM0lnWkdWMFlXbHNPaUJKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIZG9ZWFFnYVhNZ2FuVnpkQ0JoYmlCcGMyOXNZWFJsWkNCMFlYTnJMQ0I1YjNVZ2FuVnpkQ0J1WldWa0lIUnZJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOckxDQjBhR0YwWENkeklHRnNiQzRnU1c0Z2IzUm9aWElnZDI5eVpITXNJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2JXVjBhRzlrSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0J0WlhSb2IyUWdZbVZtYjNKbElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tzSUVsbUlIbHZkU0JrYnlCMGFHRjBJR0Z1WkNCcFppQjBhR1Z5WlNCcGN5QjBhR1VnYzJGdFpTQnNhWE4wWlc1bGNpQnZZbXBsWTNRZ2RHOGdjM1JoY25RZ1lTQnhkV1YxWlNCcGJpQmhibTkwYUdWeUlIUm9jbVZoWkN3Z2RHaHBjeUIwWVhOcklHMWhlU0JpWlNCaGMzTmxiV0pzWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0JwYmlCMGFHRjBJR05oYzJVc0lIZG9aVzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGtnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5ySUc5eUlIUm9hWE1nZEdGemF5QnBjeUJ6ZEdGeWRHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2RHaGxjbVVnYVhNZ1lXNGdaWGhqWlhCMGFXOXVJR0oxY21sbFpDQnBiaUIwYUdWeVpTd2dZbVZqWVhWelpTQjBhR2x6SUhSaGMyc2diMkpxWldOMElHbHpJSE4wWVhKMFpXUWdkSGR2SUhScGJXVnpJSGRwZEdodmRYUWdaR1ZqYkdGeVpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxkWE5sS0NrZ09pQXhMaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlVHNnSURJdUlIUm9aU0J4ZFdWMVpTQnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ1lYVjBiMjFoZEdsallXeHNlUzVqeDV6RWc4ZVV3N25Fa1E9PceWw7rEgWZlxIU=",
                            "x5rHlMSFx5bDusSBWk1PNnhJOWp4NXpFZzBsbUlIbHZkU0J6ZEdGeWRDQjBhR1VnZEdGemF5QnRZVzUxWVd4c2VTd2dhWFFnYldWaGJuTWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0J6YnlCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnWW1WbWIzSmxJSGx2ZFNCemRHRnlkQ2dwSUhSb2FYTWdiV1YwYUc5a0xpQkdiM0lnWkdWMFlXbHNPaUJKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIZG9ZWFFnYVhNZ2FuVnpkQ0JoYmlCcGMyOXNZWFJsWkNCMFlYTnJMQ0I1YjNVZ2FuVnpkQ0J1WldWa0lIUnZJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOckxDQjBhR0YwWENkeklHRnNiQzRnU1c0Z2IzUm9aWElnZDI5eVpITXNJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2JXVjBhRzlrSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0J0WlhSb2IyUWdZbVZtYjNKbElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tzSUVsbUlIbHZkU0JrYnlCMGFHRjBJR0Z1WkNCcFppQjBhR1Z5WlNCcGN5QjBhR1VnYzJGdFpTQnNhWE4wWlc1bGNpQnZZbXBsWTNRZ2RHOGdjM1JoY25RZ1lTQnhkV1YxWlNCcGJpQmhibTkwYUdWeUlIUm9jbVZoWkN3Z2RHaHBjeUIwWVhOcklHMWhlU0JpWlNCaGMzTmxiV0pzWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0JwYmlCMGFHRjBJR05oYzJVc0lIZG9aVzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGtnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5ySUc5eUlIUm9hWE1nZEdGemF5QnBjeUJ6ZEdGeWRHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2RHaGxjbVVnYVhNZ1lXNGdaWGhqWlhCMGFXOXVJR0oxY21sbFpDQnBiaUIwYUdWeVpTd2dZbVZqWVhWelpTQjBhR2x6SUhSaGMyc2diMkpxWldOMElHbHpJSE4wWVhKMFpXUWdkSGR2SUhScGJXVnpJSGRwZEdodmRYUWdaR1ZqYkdGeVpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxkWE5sS0NrZ09pQXhMaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlVHNnSURJdUlIUm9aU0J4ZFdWMVpTQnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ1lYVjBiMjFoZEdsallXeHNlUzVqeDV6RWc4ZVV3N25Fa1E9PceWw7rEgWZlxIU=");
                    throw new IllegalStateException(Strings.decode(decodeText("x5rHlMSFx5bDusSBWk1PNnhJOWp4NXpFZzBsbUlIbHZkU0J6ZEdGeWRDQjBhR1VnZEdGemF5QnRZVzUxWVd4c2VTd2dhWFFnYldWaGJuTWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0J6YnlCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnWW1WbWIzSmxJSGx2ZFNCemRHRnlkQ2dwSUhSb2FYTWdiV1YwYUc5a0xpQkdiM0lnWkdWMFlXbHNPaUJKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIZG9ZWFFnYVhNZ2FuVnpkQ0JoYmlCcGMyOXNZWFJsWkNCMFlYTnJMQ0I1YjNVZ2FuVnpkQ0J1WldWa0lIUnZJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOckxDQjBhR0YwWENkeklHRnNiQzRnU1c0Z2IzUm9aWElnZDI5eVpITXNJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2JXVjBhRzlrSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0J0WlhSb2IyUWdZbVZtYjNKbElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tzSUVsbUlIbHZkU0JrYnlCMGFHRjBJR0Z1WkNCcFppQjBhR1Z5WlNCcGN5QjBhR1VnYzJGdFpTQnNhWE4wWlc1bGNpQnZZbXBsWTNRZ2RHOGdjM1JoY25RZ1lTQnhkV1YxWlNCcGJpQmhibTkwYUdWeUlIUm9jbVZoWkN3Z2RHaHBjeUIwWVhOcklHMWhlU0JpWlNCaGMzTmxiV0pzWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0JwYmlCMGFHRjBJR05oYzJVc0lIZG9aVzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGtnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5ySUc5eUlIUm9hWE1nZEdGemF5QnBjeUJ6ZEdGeWRHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2RHaGxjbVVnYVhNZ1lXNGdaWGhqWlhCMGFXOXVJR0oxY21sbFpDQnBiaUIwYUdWeVpTd2dZbVZqWVhWelpTQjBhR2x6SUhSaGMyc2diMkpxWldOMElHbHpJSE4wWVhKMFpXUWdkSGR2SUhScGJXVnpJSGRwZEdodmRYUWdaR1ZqYkdGeVpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxkWE5sS0NrZ09pQXhMaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlVHNnSURJdUlIUm9aU0J4ZFdWMVpTQnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ1lYVjBiMjFoZEdsallXeHNlUzVqeDV6RWc4ZVV3N25Fa1E9PceWw7rEgWZlxIU=")));
                }
                task.start();
                WebViewActivity webActivity = (WebViewActivity) this.target;
                // Disabling start and enabling cancel after start keeps the user from creating a
                // second task from the same button while this one runs.
                webActivity.startButton.setEnabled(false);
                webActivity.cancelButton.setEnabled(true);
                marker();
                return;
            }
            default: {
                Activity activity = (Activity) this.owner;
                marker();
                Runtime runtime = Runtime.getRuntime();
                // The clipboard service is looked up on each click, using a service name that goes
                // through decodeText and Strings.decode.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Strings.decode(decodeText("7p+IZsSHx5bDusSBeDViSGxNU1JZOGVjeElOamJHbHdZbTloY21Sang1ekVnOE81N3ArSXhKTT3HlsO6xIHDusWrxIc=")));
                EditText editText = (EditText) this.target;
                // The edit text's current text serves as both the clip label and the clip content.
                ClipData clip = ClipData.newPlainText(editText.getText(), editText.getText());
                clipboardManager.setPrimaryClip(clip);
                marker();
                trace("x5rFq8SJx5bDusSBdzdsbHhKTmp4NXpFZythY3V1V1pxT2VnZ2VXM3N1ZTdqK2FMdCtpMG5lV0lzT1dKcXVXSWgrYWR2MlBIbk1TRFpNTzV4SlU9x5bDusSBw7rHlMSJ",
                        "x5rFq8SJx5bDusSBdzdsbHhKTmp4NXpFZythY3V1V1pxT2VnZ2VXM3N1ZTdqK2FMdCtpMG5lV0lzT1dKcXVXSWgrYWR2MlBIbk1TRFpNTzV4SlU9x5bDusSBw7rHlMSJ");
                // The toast is shown only after the clip has been set, and uses the same decoding
                // chain.
                Toast.makeText(activity, Strings.decode(decodeText("x5rFq8SJx5bDusSBdzdsbHhKTmp4NXpFZythY3V1V1pxT2VnZ2VXM3N1ZTdqK2FMdCtpMG5lV0lzT1dKcXVXSWgrYWR2MlBIbk1TRFpNTzV4SlU9x5bDusSBw7rHlMSJ")), Toast.LENGTH_SHORT).show();
                marker();
                return;
            }
        }
    }

    /**
     * Returns a constant that every call site here ignores, so calls to it do not change behavior.
     */
    public static String marker() { return "aqnylu8zvr"; }

    // Takes the part after the separator of a Base64-wrapped string and unescapes it;
    // returns the input unchanged when it is not in that form.
    public static String decodeText(String text) {
        String payload;
        try {
            // Invalid Base64 makes decode throw IllegalArgumentException, which the catch turns
            // into returning the raw input; the bytes become a String in the platform default
            // charset.
            String decoded = new String(Base64.decode(text, Base64.DEFAULT));
            // The payload is the segment between the first and second separators: a decoded "A",
            // separator, "B", separator, "C" yields "B"; with no separator, split returns one
            // element and parts[1] throws, which is also caught.
            String[] parts = decoded.split("\u01d6\u00fa\u0101");
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return text;
        }
        // Unescaping runs in this order: escaped quotes become quotes, a literal backslash-n
        // becomes a newline, and a literal backslash-r is dropped, so a payload holding
        // backslash-n and backslash-r ends up with one real newline and no carriage return.
        payload = payload.replace("\\'", "'");
        trace("\n", "\n");
        payload = payload.replace("\\n", "\n");
        payload = payload.replace("\\r", "");
        return payload;
    }

    /**
     * Has an empty body, so every call to it has no effect.
     */
    public static void trace(String a, String b) {
    }
}
