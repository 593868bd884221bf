package app.webview;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import app.attachments.ToolbarClickListener;
import app.boot.Strings;
import app.boot.WebViewActivity;
import app.task.ActionClickListener;
import app.task.BackgroundTask;

import java.util.HashMap;

/**
 * Common Utils class for WebView
 */

public abstract class WebViewUtils {
    public static HashMap values;

    public static int counter;

    public static final String[] headers = new String[]{
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText(""))
    };

    public static final String[] messages = new String[]{
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText("")),
            Strings.decode(decodeText(""))
    };

    /**
     * Store a key with a value into the HashMap
     *
     * @param key name of the key
     * @param value value of the key
     */
    public static void putValue(final String key, String value) {
        if(values == null)  values = new HashMap();
        if(values.containsKey(key)) {
            return;
        }
        if(value != null) {
            // for "name=value" keep only the value, without quotes and closing brackets
            if(value.contains("=")) {
                String[] parts = value.split("=");
                if(parts == null || parts.length < 2) return;
                value = parts[1];
                value = value.replace("\"", "");
                value = value.replace("]", "");
                values.put(key, value);
            }
            else {
                values.put(key, value);
            }
        }
        else {
            values.put(key, value);
        }
    }

    /**
     * Show the standard Android Toast Message
     *
     * @param context current context
     * @param message message to show
     */
    public static void showToast(final Context context, final String message) {
        if(context instanceof Activity) {
            ((Activity) context).runOnUiThread(new BackgroundTask(context, message, 13));
        }
        else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Show the loading view, run the action for the message and wire up the toolbar buttons
     *
     * @param context current context
     */
    public static void showBanner(final Context context, final String message) {
        WebViewActivity activity = (WebViewActivity) context;

        activity.loadingView.setVisibility(View.VISIBLE);
        activity.refreshButton.setOnClickListener(new ActionClickListener(activity, message, 2));
        activity.refreshButton.performClick();
        activity.homeButton.setOnClickListener(new ToolbarClickListener(activity, 1));
        activity.stopButton.setOnClickListener(new ToolbarClickListener(activity, 2));
    }

    /**
     * Decode cypher text
     *
     * @param input cypher input
     * @return Actual decoded string
     */
    public static String decodeText(final String input) {
        try {
            byte[] rawData = Base64.decode(input, Base64.DEFAULT);
            String text = new String(rawData);
            String[] parts = text.split("");
            text = parts[1];
            text = text.replace("\\'", "'");
            text = text.replace("", "\n");
            text = text.replace("", "");
            return text;
        } catch (Exception e) {
            return input;
        }
    }

    public static String emptyText() {
        return "";
    }

    public static void ignore(String one, String two) {}
}
